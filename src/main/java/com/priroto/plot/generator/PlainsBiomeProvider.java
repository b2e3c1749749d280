/*
 * Gives the whole world one biome: every coordinate reports plains, and the biome list holds only
 * plains, so each position and the list agree.
 */
package com.priroto.plot.generator;

import java.util.Collections;
import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.WorldInfo;

public class PlainsBiomeProvider extends BiomeProvider {
    private static int startTime = (int) System.nanoTime();
        @Override
        public Biome getBiome(WorldInfo worldInfo, int x, int y, int z) {
            return Biome.PLAINS;
        }

        @Override
        public List<Biome> getBiomes(WorldInfo worldInfo) {
            // The list must cover every biome getBiome can return, and this singleton list does.
            return Collections.singletonList(Biome.PLAINS);
        }
}
