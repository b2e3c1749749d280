// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

/**
 * Settings for a world to create; createWorld returns the world of that name if it exists.
 */
public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;
    private BiomeProvider biomeProvider;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public WorldCreator biomeProvider(BiomeProvider biomeProvider) {
        this.biomeProvider = biomeProvider;
        return this;
    }

    public BiomeProvider biomeProvider() {
        return biomeProvider;
    }

    public World createWorld() {
        return Bukkit.createWorld(this);
    }
}
