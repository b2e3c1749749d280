// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.event;

/**
 * Marker for classes whose @EventHandler methods are registered with PluginManager.registerEvents.
 */
public interface Listener {
}
