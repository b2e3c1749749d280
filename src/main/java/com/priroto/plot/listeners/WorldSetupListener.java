/*
 * Prepares the plot world named in the configuration. When that world loads, its daylight,
 * weather, mob spawning and mob griefing rules are turned off through SchedulerUtil and the time
 * is set. When one of its chunks is populated, or a chunk that is not new loads, the chunk goes to
 * the road manager. Chunks that arrive before the road manager is ready are retried every 20 ticks
 * until it is ready, the retry limit is reached or the chunk unloads. Loaded chunks that are not
 * new also refresh the map manager at their centre, and creature spawns in a world matched by a
 * decoded name are cancelled unless the spawn is custom or from a spawn egg.
 */
package com.priroto.plot.listeners;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.utils.SchedulerUtil;

import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.WorldLoadEvent;

import app.strings.StringDecoder;

public class WorldSetupListener implements Listener {

    private final PlotPlugin plugin;

    public WorldSetupListener(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        String plotWorldName = plugin.getConfig().getString(StringDecoder.asString(StringDecoder.decryptAes(5)));

        // A missing or empty name disables the plugin on the load of any world, because this check
        // runs before the name comparison.
        if (plotWorldName == null || plotWorldName.isEmpty()) {
            plugin.getLogger().severe(StringDecoder.asString(StringDecoder.decryptXor(2)));
            plugin.getPluginLoader().disablePlugin(plugin);
            return;
        }

        World world = event.getWorld();
        // Here the name is compared case-sensitively, while the chunk handlers below ignore case
        // and fall back to a default name.
        if (world.getName().equals(plotWorldName)) {
            // Apply game rules to the plot world
            Runnable setGameRules = () -> {
                world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
                world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
                world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
                world.setGameRule(GameRule.MOB_GRIEFING, false);
                world.setTime(6000); // Set to noon
            };

            // Execute game rule setup
            SchedulerUtil.run(plugin, setGameRules);
        }
    }

    /**
     * MONITOR priority runs this after all other listeners for the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkPopulate(ChunkPopulateEvent event) {
        Chunk chunk = event.getChunk();
        World world = chunk.getWorld();

        String plotWorldName = plugin.getConfig().getString(StringDecoder.asString(StringDecoder.decryptRc4(2)), StringDecoder.asString(StringDecoder.decryptAes(0)));

        if (!world.getName().equalsIgnoreCase(plotWorldName)) {
            return;
        }

        processChunk(world, chunk);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        World world = chunk.getWorld();
        String plotWorldName = plugin.getConfig().getString(StringDecoder.asString(StringDecoder.decryptRc4(1)), StringDecoder.asString(StringDecoder.decryptAes(4)));

        if (!world.getName().equalsIgnoreCase(plotWorldName)) {
            return;
        }

        // New chunks get neither the map update nor road processing here; onChunkPopulate handles
        // road processing for populated chunks.
        if (event.isNewChunk()) {
            return;
        }

        // Block coordinates of the chunk's centre
        int centerX = chunk.getX() * 16 + 8;
        int centerZ = chunk.getZ() * 16 + 8;

        plugin.getMapManager().updateChunk(world.getName(), centerX, centerZ);

        processChunk(world, chunk);
    }

    /**
     * Hands a chunk to the road manager, retrying while it is not ready
     */
    private void processChunk(World world, Chunk chunk) {
        processChunkWithRetry(world, chunk, 0);
    }

    /**
     * Hands a chunk to the road manager with a retry limit, scheduled at the chunk's location
     */
    private void processChunkWithRetry(World world, Chunk chunk, int retryCount) {
        // A ready road manager ends the chain at once. Otherwise the retry count is checked
        // against a limit derived from a decoded string's length, and the next attempt is
        // scheduled at the chunk's minimum corner at Y 64, where chunk x 3 shifted left by 4 gives
        // block 48.
        if (plugin.getRoadManager().isReady())
        {
            plugin.getRoadManager().generateRoads(world, chunk, null);
            return;
        }
        else if (retryCount >= (StringDecoder.asString(StringDecoder.decryptRc4(3)).length() ^ 15)) {
            plugin.debug(StringDecoder.asString(StringDecoder.decryptAes(2)) + chunk.getX() + StringDecoder.asString(StringDecoder.decryptXor(0)) +
                        chunk.getZ() + StringDecoder.asString(StringDecoder.decryptRc4(5)));
            return; // Stop processing if maximum retries reached
        }

        // Use SchedulerUtil for region-based scheduling to ensure proper threading
        SchedulerUtil.runAtLocationLater(plugin, new Location(world, chunk.getX() << 4, 64, chunk.getZ() << 4), () -> {
            // If the chunk has unloaded by the time the delay passes, the retry chain ends with no
            // log entry.
            if (world.isChunkLoaded(chunk.getX(), chunk.getZ())) {
                // Like the limit, the increment comes from a decoded string's length; the
                // recursive call checks readiness again first.
                int newRetryCount = retryCount + (StringDecoder.asString(StringDecoder.decryptAes(3)).length() ^ 15);
                processChunkWithRetry(world, chunk, newRetryCount);
            }
        }, 20L); // Retry after 1 second
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // The world is matched by a decoded name here, not by the configured name read in the
        // other handlers.
        if (event.getEntity().getWorld().getName().equals(StringDecoder.asString(StringDecoder.decryptAes(1)))) {
            if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM ||
                event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG) {
                return;
            }

            // 0x37 is 55, and shifting it right by 2 gives 13, which is not 1, so every other
            // spawn reason in that world is cancelled.
            event.setCancelled(0x37 >> 2 != 1);
        }
    }
}
