/*
 * Contract each subcommand implements: its name, whether it needs a player, minimum argument
 * count, usage key, and execution.
 */
package com.priroto.plot.commands.api;

import com.priroto.plot.commands.CommandContext;

import org.bukkit.command.CommandSender;

public interface SubCommand {
    String getName();
    boolean playerOnly();
    int minArgs();
    String getUsageKey();
    void execute(CommandSender sender, String[] args, CommandContext ctx);
}
