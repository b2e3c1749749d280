/*
 * Maps lower-cased subcommand names to handlers so lookups ignore case; registering a second
 * handler under the same name replaces the first.
 */
package com.priroto.plot.commands;

import com.priroto.plot.commands.api.SubCommand;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The subcommands of the plot command, by lower-case name.
 */
public class CommandRegistry {
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();

    public void register(SubCommand subCommand) {
        subCommands.put(subCommand.getName().toLowerCase(), subCommand);
    }

    public SubCommand get(String name) {
        return subCommands.get(name.toLowerCase());
    }
}
