/*
 * Registers the plot admin command as a player-only subcommand that needs at least one argument,
 * and passes every run to PlotAdminCommand.handle.
 */
package com.priroto.plot.commands;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.commands.api.SubCommand;

import org.bukkit.command.CommandSender;

public class PlotAdminSubCommand implements SubCommand {

    /**
     * Kept so that execute can give handle access to the plugin's config and managers.
     */
    private final PlotPlugin plugin;

    public PlotAdminSubCommand(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String getName()                        { return app.strings6.StringTableAes.charsToString(app.strings6.StringTableAes.unscrambleFirst(0)); }
    /**
     * handle casts the sender to Player without checking, so this flag must stay true.
     */
    @Override public boolean playerOnly()                    { return true; }
    @Override public int minArgs()                           { return 1; }
    @Override public String getUsageKey()                    { return app.strings6.StringTableAes.charsToString(app.strings6.StringTableAes.unscrambleSecond(0)); }

    @Override
    public void execute(CommandSender sender, String[] args, CommandContext ctx) {
        // The CommandContext is not passed on; handle takes everything it needs from args.
        PlotAdminCommand.handle(plugin, sender, args);
    }
}
