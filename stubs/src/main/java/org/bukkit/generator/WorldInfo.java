// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.generator;

import java.util.UUID;

/**
 * What a generator or biome provider may know about the world it works for.
 */
public interface WorldInfo {
    String getName();

    UUID getUID();

    long getSeed();

    int getMinHeight();

    int getMaxHeight();
}
