// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.generator;

import java.util.List;

import org.bukkit.block.Biome;

/**
 * Decides the biome at each position of a world.
 */
public abstract class BiomeProvider {
    public abstract Biome getBiome(WorldInfo worldInfo, int x, int y, int z);

    /**
     * Every biome getBiome can return.
     */
    public abstract List<Biome> getBiomes(WorldInfo worldInfo);
}
