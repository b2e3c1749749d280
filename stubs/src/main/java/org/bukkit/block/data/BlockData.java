// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.Material;

/**
 * A material with its block states kept as text, e.g. "[type=top]". Values never change, so a
 * block data can be shared between blocks.
 */
public final class BlockData {
    private final Material material;
    private final String states;

    public BlockData(Material material, String states) {
        this.material = material;
        this.states = states;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * The namespaced form, e.g. "minecraft:smooth_stone_slab[type=top]", which
     * Bukkit.createBlockData reads back.
     */
    public String getAsString() {
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT) + states;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockData data && data.material == material && data.states.equals(states);
    }

    @Override
    public int hashCode() {
        return material.hashCode() * 31 + states.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
