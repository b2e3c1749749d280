// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR,
    BEDROCK,
    DIRT,
    GRASS_BLOCK,
    SMOOTH_STONE_SLAB,
    STICK,
    STONE;

    private BlockData blockData;

    /**
     * The constant with exactly this name, or null.
     */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Block data with no states; block data cannot be changed, so one object per material is shared.
     */
    public BlockData createBlockData() {
        if (blockData == null) {
            blockData = new BlockData(this, "");
        }
        return blockData;
    }
}
