// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

/**
 * Legacy colour codes; a colour turns into its section-sign code when added to a string.
 */
public enum ChatColor {
    GRAY('7'),
    GREEN('a'),
    RED('c'),
    YELLOW('e'),
    GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
