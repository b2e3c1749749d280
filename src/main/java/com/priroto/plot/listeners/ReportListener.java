/*
 * Listens for PlotReportEvent and writes the plot id, the reason and a configured value to the
 * plugin log. It then hands the id as text, the reason and another configured value to
 * WebhookClient.sendReport.
 */
package com.priroto.plot.listeners;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.webhooks.WebhookClient;
import com.priroto.plotAPI.events.PlotReportEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import strings.BasicStringDecoder;

public class ReportListener implements Listener
{
    private PlotPlugin plugin;
    public ReportListener(PlotPlugin plugin)
    {
        this.plugin=plugin;
    }
    @EventHandler
    public void onPlotReport(PlotReportEvent ev)
    {
        // The three parts are joined with no separator between them.
        plugin.getLogger().info(ev.getPlot().getId()+ev.getReason()+plugin.getConfig().getString(BasicStringDecoder.asString(BasicStringDecoder.decodeRc4(0))));
        WebhookClient.sendReport(ev.getPlot().getId().toString(),ev.getReason(),plugin.getConfig().getString(BasicStringDecoder.asString(BasicStringDecoder.decodeXor(0))));
    }
}
