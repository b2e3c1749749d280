/*
 * A Bukkit event that carries a reported plot and the reason text, which listeners read through
 * the two getters. One static HandlerList is shared by every instance, and getHandlerList returns
 * the same list that getHandlers does.
 */
package com.priroto.plotAPI.events;

import com.priroto.plotAPI.model.IPlot;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a plot is reported, with the reason given.
 */
public class PlotReportEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final IPlot plot;
    private final String reason;

    public PlotReportEvent(IPlot plot, String reason) {
        this.plot = plot;
        this.reason = reason;
    }

    public IPlot getPlot() { return plot; }
    public String getReason() { return reason; }

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
