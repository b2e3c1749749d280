// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

public enum TreeType {
    TREE
}
