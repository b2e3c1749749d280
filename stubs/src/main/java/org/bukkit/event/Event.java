// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.event;

/**
 * Base of all events. Each concrete event keeps one static HandlerList, returns it from
 * getHandlers() and from a static getHandlerList(), which registerEvents looks up by reflection.
 */
public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
