// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Material;

/**
 * Fills new chunks. The server has no terrain of its own, so a chunk holds exactly what
 * generateNoise writes; the shouldGenerate flags only say whether the game's own steps would run.
 */
public abstract class ChunkGenerator {

    /**
     * Writes the blocks of chunk (chunkX, chunkZ); x and z given to chunkData are 0..15 within it.
     */
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    /**
     * The biome provider used when the world was not given one, or null.
     */
    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
        return null;
    }

    public boolean shouldGenerateNoise() {
        return false;
    }

    public boolean shouldGenerateSurface() {
        return false;
    }

    public boolean shouldGenerateBedrock() {
        return false;
    }

    public boolean shouldGenerateCaves() {
        return false;
    }

    public boolean shouldGenerateDecorations() {
        return false;
    }

    public boolean shouldGenerateMobs() {
        return false;
    }

    public boolean shouldGenerateStructures() {
        return false;
    }

    /**
     * The blocks of one chunk being generated, addressed by chunk-local x and z.
     */
    public interface ChunkData {
        /**
         * Positions outside 0..15 or outside the world's height are ignored.
         */
        void setBlock(int x, int y, int z, Material material);
    }
}
