// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.command;

import java.util.List;

/**
 * A command as declared in plugin.yml.
 */
public class Command {
    private final String name;
    private final List<String> aliases;
    private final String usage;

    protected Command(String name, List<String> aliases, String usage) {
        this.name = name;
        this.aliases = List.copyOf(aliases);
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getUsage() {
        return usage;
    }
}
