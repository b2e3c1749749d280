// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.plugin;

/**
 * Turns plug-ins on and off.
 */
public interface PluginLoader {
    void enablePlugin(Plugin plugin);

    /**
     * Calls onDisable, then drops the plug-in's tasks, event handlers and services.
     */
    void disablePlugin(Plugin plugin);
}
