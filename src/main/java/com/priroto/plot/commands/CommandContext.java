package com.priroto.plot.commands;

import com.priroto.plot.PlotPlugin;

/**
 * What a subcommand is run with besides its sender and arguments: the plug-in and the label typed.
 */
public class CommandContext {
    private final PlotPlugin plugin;
    private final String label;

    public CommandContext(PlotPlugin plugin, String label) {
        this.plugin = plugin;
        this.label = label;
    }

    public PlotPlugin getPlugin() { return plugin; }
    public String getLabel() { return label; }
}
