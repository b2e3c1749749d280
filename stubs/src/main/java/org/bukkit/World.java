// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

/**
 * A world held in memory. A chunk is made the first time anything reaches into it: the world's
 * generator fills it (a world without one is all air), then ChunkLoadEvent (new) and
 * ChunkPopulateEvent are fired. Chunks are never unloaded.
 */
public class World implements WorldInfo {
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;
    private static final int DAY_LENGTH = 24000;

    private final Server server;
    private final String name;
    private final UUID uid;
    private final long seed;
    private final ChunkGenerator generator;
    private final BiomeProvider biomeProvider;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private volatile long time;
    private volatile Location spawnLocation;

    World(Server server, WorldCreator creator) {
        this.server = server;
        this.name = creator.name();
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.seed = uid.getMostSignificantBits();
        this.generator = creator.generator();
        if (creator.biomeProvider() != null) {
            this.biomeProvider = creator.biomeProvider();
        } else {
            this.biomeProvider = generator == null ? null : generator.getDefaultBiomeProvider(this);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Air outside the world's height.
     */
    public BlockData getBlockData(int x, int y, int z) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return Material.AIR.createBlockData();
        }
        BlockData data = getChunkAt(x >> 4, z >> 4).get(x & 15, y, z & 15);
        return data == null ? Material.AIR.createBlockData() : data;
    }

    /**
     * Ignored outside the world's height.
     */
    public void setBlockData(int x, int y, int z, BlockData data) {
        if (y >= MIN_HEIGHT && y < MAX_HEIGHT) {
            getChunkAt(x >> 4, z >> 4).set(x & 15, y, z & 15, data);
        }
    }

    /**
     * Asks the biome provider; a world without one is plains throughout.
     */
    public Biome getBiome(int x, int y, int z) {
        return biomeProvider == null ? Biome.PLAINS : biomeProvider.getBiome(this, x, y, z);
    }

    public Chunk getChunkAt(int x, int z) {
        long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
        Chunk chunk;
        synchronized (chunks) {
            chunk = chunks.get(key);
            if (chunk != null) {
                return chunk;
            }
            chunk = new Chunk(this, x, z);
            // Stored before generating, so a generator that reads its own chunk does not recurse.
            chunks.put(key, chunk);
            if (generator != null) {
                Random random = new Random(seed ^ (x * 341873128712L + z * 132897987541L));
                try {
                    generator.generateNoise(this, random, x, z, chunk.data());
                } catch (RuntimeException e) {
                    // Logged, and the chunk stays as far as the generator got, as a server does.
                    server.getLogger().log(java.util.logging.Level.SEVERE, "Could not generate chunk " + x + ", " + z, e);
                }
            }
        }
        server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, true));
        server.getPluginManager().callEvent(new ChunkPopulateEvent(chunk));
        return chunk;
    }

    /**
     * Completes on the main thread: at once when called there, otherwise at the start of the next
     * tick.
     */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        if (server.isPrimaryThread()) {
            return CompletableFuture.completedFuture(getChunkAt(x, z));
        }
        CompletableFuture<Chunk> future = new CompletableFuture<>();
        server.runOnMainThread(() -> future.complete(getChunkAt(x, z)));
        return future;
    }

    public boolean isChunkLoaded(int x, int z) {
        synchronized (chunks) {
            return chunks.containsKey(((long) x << 32) | (z & 0xFFFFFFFFL));
        }
    }

    /**
     * Unless set, the top of the column at 0, 0 (y 64 when that column is empty).
     */
    public Location getSpawnLocation() {
        if (spawnLocation == null) {
            int y = MAX_HEIGHT - 1;
            while (y >= MIN_HEIGHT && getBlockData(0, y, 0).getMaterial().isAir()) {
                y--;
            }
            spawnLocation = new Location(this, 0.5, y < MIN_HEIGHT ? 64 : y + 1, 0.5);
        }
        return spawnLocation;
    }

    public boolean setSpawnLocation(Location location) {
        this.spawnLocation = new Location(this, location.getX(), location.getY(), location.getZ());
        return true;
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        synchronized (gameRules) {
            gameRules.put(rule, value);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        synchronized (gameRules) {
            return gameRules.containsKey(rule) ? (T) gameRules.get(rule) : rule.getDefaultValue();
        }
    }

    /**
     * Time of day, 0..23999; it goes up one a tick while DO_DAYLIGHT_CYCLE is true.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = Math.floorMod(time, DAY_LENGTH);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    void tick() {
        if (getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE)) {
            time = (time + 1) % DAY_LENGTH;
        }
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
