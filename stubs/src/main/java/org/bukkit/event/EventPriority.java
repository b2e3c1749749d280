// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.event;

/**
 * Handlers run from LOWEST to MONITOR; MONITOR is meant for watching the outcome only.
 */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
