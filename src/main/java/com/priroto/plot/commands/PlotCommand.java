/*
 * Runs /plot by looking up args[0] in the plug-in's CommandRegistry, turning away non-players for
 * player-only subcommands and calls with too few arguments. It then hands the full args array,
 * subcommand name included, to the subcommand with a fresh CommandContext. Every path returns
 * true, so Bukkit never prints the plugin.yml usage text.
 */
package com.priroto.plot.commands;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.commands.api.SubCommand;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The plot command: args[0] names the subcommand, whose own arguments follow.
 */
public class PlotCommand implements CommandExecutor {
    private final PlotPlugin plugin;

    public PlotCommand(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        SubCommand sub = args.length == 0 ? null : plugin.getCommandRegistry().get(args[0]);
        if (sub == null) {
            sender.sendMessage(formatMessage("Unknown subcommand. Usage: /" + label + " <subcommand>", ChatColor.RED));
            return true;
        }
        if (sub.playerOnly() && !(sender instanceof Player)) {
            sender.sendMessage(formatMessage("Only players can use this command.", ChatColor.RED));
            return true;
        }
        // args[0] is the subcommand name, so "/plot claim a" with minArgs 2 gives 1 < 2 and shows
        // usage; the message comes from messages.<key>, or the key itself when that entry is
        // missing.
        if (args.length - 1 < sub.minArgs()) {
            String key = sub.getUsageKey();
            sender.sendMessage(formatMessage(plugin.getConfig().getString("messages." + key, key), ChatColor.RED));
            return true;
        }
        sub.execute(sender, args, new CommandContext(plugin, label));
        return true;
    }

    /** The configured prefix, then the message in the given colour. */
    public String formatMessage(String message, ChatColor color) {
        // The prefix defaults to "[Plot] " and is shown without the colour, which applies only to
        // the message.
        return plugin.getConfig().getString("prefix", "[Plot] ") + color + message;
    }
}
