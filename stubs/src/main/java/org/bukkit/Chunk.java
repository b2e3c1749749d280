// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator;

/**
 * A 16 x 16 column of a world. Blocks are kept in 16-high sections that are made on first write;
 * a missing entry is air.
 */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private final BlockData[][] sections;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.sections = new BlockData[(world.getMaxHeight() - world.getMinHeight()) >> 4][];
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /**
     * The block at chunk-local x and z (0..15) and world y.
     */
    public Block getBlock(int x, int y, int z) {
        return new Block(world, (this.x << 4) + x, y, (this.z << 4) + z);
    }

    synchronized BlockData get(int localX, int y, int localZ) {
        BlockData[] section = sections[(y - world.getMinHeight()) >> 4];
        return section == null ? null : section[index(localX, y, localZ)];
    }

    synchronized void set(int localX, int y, int localZ, BlockData data) {
        int s = (y - world.getMinHeight()) >> 4;
        if (sections[s] == null) {
            if (data.getMaterial().isAir()) {
                return;
            }
            sections[s] = new BlockData[16 * 16 * 16];
        }
        sections[s][index(localX, y, localZ)] = data;
    }

    private static int index(int localX, int y, int localZ) {
        return ((y & 15) << 8) | (localZ << 4) | localX;
    }

    /**
     * The view a generator writes through while this chunk is being made.
     */
    ChunkGenerator.ChunkData data() {
        return (localX, y, localZ, material) -> {
            if (localX >= 0 && localX < 16 && localZ >= 0 && localZ < 16
                    && y >= world.getMinHeight() && y < world.getMaxHeight()) {
                set(localX, y, localZ, material.createBlockData());
            }
        };
    }

    @Override
    public String toString() {
        return "Chunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
    }
}
