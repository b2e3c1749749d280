// Stand-in for the BungeeCord chat API shipped with the server, not the real thing: only what the plug-in calls.
package net.md_5.bungee.api;

/**
 * A colour that turns into its section-sign code when added to a string.
 */
public final class ChatColor {
    public static final ChatColor GREEN = new ChatColor('a');
    public static final ChatColor RED = new ChatColor('c');
    public static final ChatColor YELLOW = new ChatColor('e');

    private final String code;

    private ChatColor(char code) {
        this.code = "\u00A7" + code;
    }

    @Override
    public String toString() {
        return code;
    }
}
