// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.command;

public interface CommandExecutor {
    /**
     * False makes the server send the command's usage text.
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
