/*
 * Captures the blocks that lie outside the usable plot area around one grid cell, compresses them
 * into boxes of identical block data in cell-local X/Z coordinates, and keeps them in memory with
 * a per-chunk index and in a YAML file. The constructor starts an asynchronous load of that file,
 * and detectRoads later replaces the whole set from a world scan. generateRoads repaints the
 * stored boxes into each cell a chunk touches, looking them up through the index. loadChunksThen,
 * applyRoads and restoreRange first load every chunk around one plot, or around a spiral of plots,
 * and then place the blocks over several ticks. The regions list is the monitor that guards both
 * regions and regionsByChunk, and the volatile ready flag gates every restore path.
 */
package com.priroto.plot.managers;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.utils.SchedulerUtil;
import com.priroto.plotAPI.model.PlotId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import app.strings17.StringDecryptor;

/**
 * Guarda y restaura los bloques que quedan fuera del área usable de cada plot
 * (la parte de la celda de la rejilla que no pertenece al plot).
 *
 * Los bloques se agrupan en regiones rectangulares del mismo tipo de bloque
 * y se persisten en un archivo YAML dentro de la carpeta del plugin.
 *
 * minY y maxY son 64 por defecto cada uno.
 */
public class PlotBlockCache {

    private final PlotPlugin plugin;
    /**
     * Lives in the plugin data folder, and both load and the save step of detectRoads use it.
     */
    private final File        dataFile;

    /**
     * Besides holding the boxes, this list is the lock object for itself and for regionsByChunk,
     * so every swap of its contents and every index rebuild happen under synchronized(regions).
     */
    private final List<Region>            regions        = new ArrayList<>();
    /**
     * Maps a packed chunk key to the boxes whose cell-local X/Z span touches that 16x16 column, so
     * a box that crosses chunk borders appears in several lists.
     */
    private final Map<Long, List<Region>> regionsByChunk = new HashMap<>();

    /**
     * Written from asynchronous tasks and read on other threads, hence volatile; restore methods
     * do nothing useful until it is true.
     */
    private volatile boolean ready = false;

    /**
     * Only load changes these, setting them to the lowest minY and highest maxY among the loaded
     * boxes; detectRoads leaves them as they were.
     */
    private int minY = 64;
    private int maxY = 64;

    public PlotBlockCache(PlotPlugin plugin) {
        this.plugin   = plugin;
        this.dataFile = new File(plugin.getDataFolder(), StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(2)));
        // The load is scheduled asynchronously, so right after construction ready is still false
        // and the cache is empty.
        load();
    }

    // ── INDICE ────────────────────────────────────────────────────────────────

    private static long chunkKey(int cx, int cz) {
        // Packs cx into the high 32 bits and cz into the low 32; the mask stops a negative cz from
        // sign-extending over cx, e.g. cx=1, cz=-1 gives 0x00000001FFFFFFFF.
        return ((long) cx << 32) | ((long) cz & 0xFFFFFFFFL);
    }

    /**
     * The arithmetic shift brings back cx with its sign, and the int cast keeps only the low half,
     * so 0x00000001FFFFFFFF decodes to cx=1 and cz=-1.
     */
    private static int chunkKeyX(long k) { return (int) (k >> 32); }
    private static int chunkKeyZ(long k) { return (int) k; }

    /**
     * Rebuilds the index from scratch. Callers already hold the lock and Java monitors are
     * reentrant, so the nested synchronized does not block.
     */
    private void rebuildIndex() {
        synchronized (regions) {
            regionsByChunk.clear();
            for (Region r : regions) {
                // floorDiv keeps negative coordinates in the right chunk; -1 maps to chunk -1, not
                // 0. A box with X 10..20 and Z 0..5 covers cx 0..1 and cz 0, so it lands under two
                // keys.
                int cx0 = Math.floorDiv(r.minX, 16);
                int cx1 = Math.floorDiv(r.maxX, 16);
                int cz0 = Math.floorDiv(r.minZ, 16);
                int cz1 = Math.floorDiv(r.maxZ, 16);
                for (int cx = cx0; cx <= cx1; cx++)
                    for (int cz = cz0; cz <= cz1; cz++)
                        regionsByChunk
                            .computeIfAbsent(chunkKey(cx, cz), k -> new ArrayList<>())
                            .add(r);
            }
            plugin.debug(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(5)) + regionsByChunk.size());
        }
    }

    // ── CARGA ────────────────────────────────────────────────────────────────

    public void load() {
        // The file is read off the server thread, and the list is only swapped at the end under
        // the lock, so readers never see a partly parsed list.
        SchedulerUtil.runAsync(plugin, () -> {
            try {
                // With no file there is nothing to restore, so the cache becomes ready with an
                // empty list.
                if (!dataFile.exists()) {
                    ready = true;
                    return;
                }
                FileConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
                ConfigurationSection section = cfg.getConfigurationSection(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(13)));
                List<Region> loaded = new ArrayList<>();
                if (section != null) {
                    // Each key names one block type. It is passed through two string replacements
                    // before being kept as the block-data string of every box listed under it.
                    for (String data : section.getKeys(false)) {
                        String matData = data
                            .replace(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(4)), StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(7)))
                            .replace(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(6)), StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(7)));
                        // Each entry holds the Y, Z and X spans in that order. A span with a
                        // single number means min equals max, so "64" alone becomes 64..64.
                        for (String entry : section.getStringList(data)) {
                            // An entry that fails to split or parse is dropped, and the remaining
                            // entries still load.
                            try {
                                String[] parts = entry.split(StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(2)));
                                String[] ys = parts[0].split(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(9)));
                                String[] zs = parts[1].split(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(18)));
                                String[] xs = parts[2].split(StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(22)));
                                loaded.add(new Region(
                                    Integer.parseInt(ys[0]),
                                    ys.length > 1 ? Integer.parseInt(ys[1]) : Integer.parseInt(ys[0]),
                                    Integer.parseInt(zs[0]),
                                    zs.length > 1 ? Integer.parseInt(zs[1]) : Integer.parseInt(zs[0]),
                                    Integer.parseInt(xs[0]),
                                    xs.length > 1 ? Integer.parseInt(xs[1]) : Integer.parseInt(xs[0]),
                                    matData
                                ));
                            } catch (Exception ignored) {}
                        }
                    }
                }
                synchronized (regions) {
                    // The list is cleared and refilled and the index rebuilt inside one lock, the
                    // same way detectRoads replaces it.
                    regions.clear();
                    regions.addAll(loaded);
                    if (!loaded.isEmpty()) {
                        // Only computed when something loaded, so an empty file leaves both at
                        // their defaults.
                        minY = loaded.stream().mapToInt(r -> r.minY).min().orElse(64);
                        maxY = loaded.stream().mapToInt(r -> r.maxY).max().orElse(64);
                    }
                    rebuildIndex();
                }
            } catch (Throwable t) {
                // On failure ready is still set before rethrowing, so the gating checks stop
                // waiting for a load that will not finish.
                ready = true;
                throw t;
            }
            ready = ((StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(15)).length() ^ 0xa) & 1) != 0;
        });
    }

    // ── SAVE ─────────────────────────────────────────────────────────────────

    public void detectRoads(String world, PlotId plot, Consumer<Integer> callback) {
        // size is the cell pitch and usable the plot width inside it. The cell origin is the plot
        // id times the pitch, e.g. plot (2,-1) with size 42 gives baseX 84 and baseZ -42.
        PlotManager pm     = plugin.getPlotManager();
        int         size   = pm.getPlotSize();
        int         usable = pm.getPlotWidth();
        int         baseX  = plot.getX() * size;
        int         baseZ  = plot.getZ() * size;

        World mundo = Bukkit.getWorld(world);
        // With an unknown world the callback gets 0 at once on the calling thread, and the cache
        // stays as it was.
        if (mundo == null) {
            if (callback != null) callback.accept(0);
            return;
        }

        // The scan runs on the scheduler tied to the cell-origin location, because it reads world
        // blocks.
        SchedulerUtil.runAtLocation(plugin, new Location(mundo, baseX, 64.0, baseZ), () -> {
            Map<String, String> raw       = new HashMap<>();
            // worldMin and worldMax default to 53 and 73 and mark a Y band in which air is
            // recorded too.
            int                 worldMin  = plugin.getConfig().getInt(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(27)), 53);
            int                 worldMax  = plugin.getConfig().getInt(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(15)), 73);
            // dx and dz run from -size to size-1, so the scan covers a 2*size square centred on
            // the cell origin, four cells in all.
            int                 halfRange = size;

            for (int y = 0; y <= 128; y++) {
                for (int dz = -halfRange; dz < halfRange; dz++) {
                    for (int dx = -halfRange; dx < halfRange; dx++) {
                        int worldX  = baseX + dx;
                        int worldZ  = baseZ + dz;
                        // floorMod gives a local coordinate in 0..size-1 even for negative world
                        // coordinates, e.g. worldX=-1 with size 42 gives 41.
                        int localX  = Math.floorMod(worldX, size);
                        int localZ  = Math.floorMod(worldZ, size);
                        // A column counts as plot only when both local coordinates are below
                        // usable. With usable 35 and size 42, local 35..41 on either axis is kept
                        // as road.
                        boolean inPlot = localX < usable && localZ < usable;

                        if (!inPlot) {
                            Block    block = mundo.getBlockAt(worldX, y, worldZ);
                            boolean  isAir = block.getType().isAir();
                            boolean  inRange = y >= worldMin && y <= worldMax;
                            // Non-air blocks are kept at every Y from 0 to 128, but air only
                            // inside the band, so restoring the band also clears what was built
                            // into it.
                            if (isAir && !inRange) continue;
                            String blockData = block.getBlockData().getAsString();
                            // Keys use local coordinates, so the four scanned cells write to the
                            // same keys. The last cell visited in dz/dx order overwrites the
                            // earlier ones at each position.
                            raw.put(y + StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(12)) + localZ + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(19)) + localX, blockData);
                        }
                    }
                }
            }

            List<Region> nuevas = buildRegions(raw);
            // The new boxes replace the whole cache, so detecting one plot discards any earlier
            // data.
            synchronized (regions) {
                regions.clear();
                regions.addAll(nuevas);
                rebuildIndex();
            }

            SchedulerUtil.runAsync(plugin, () -> {
                try {
                    // A fresh configuration is built, so the saved file holds exactly this scan
                    // and nothing from before.
                    FileConfiguration cfg = new YamlConfiguration();
                    for (Region r : nuevas) {
                        String entry = r.minY + StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(23)) + r.maxY
                            + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(16)) + r.minZ + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(28)) + r.maxZ
                            + StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(13)) + r.minX + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(14)) + r.maxX;
                        String key = r.blockData
                            .replace(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(21)), StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(20)))
                            .replace(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(0)), StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(16)));
                        // getStringList yields an empty list for a new key, so the first box of a
                        // block type starts its list and later ones are appended.
                        List<String> lista = cfg.getStringList(StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(17)) + key);
                        lista.add(entry);
                        cfg.set(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(4)) + key, lista);
                    }
                    cfg.save(dataFile);
                } catch (IOException e) {
                    plugin.getLogger().severe(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(26)) + e.getMessage());
                } finally {
                    // ready becomes true even when the save throws, because the in-memory cache
                    // was already replaced.
                    ready = true;
                }

                if (callback != null) {
                    // Reports how many merged boxes were built, after the save attempt, back
                    // through the general scheduler.
                    SchedulerUtil.run(plugin, () -> callback.accept(nuevas.size()));
                }
            });
        });
    }

    /**
     * Turns the position-to-block-data map into boxes. Positions are first nested by block data,
     * then Y, then Z, and the TreeMaps keep Y and Z in ascending order.
     */
    private List<Region> buildRegions(Map<String, String> raw) {
        if (raw.isEmpty()) return new ArrayList<>();

        Map<String, Map<Integer, Map<Integer, List<Integer>>>> byData = new HashMap<>();

        for (Map.Entry<String, String> e : raw.entrySet()) {
            // The key is split back into y, local Z and local X, the order detectRoads wrote it
            // in.
            String[] parts = e.getKey().split(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(14)));
            int y = Integer.parseInt(parts[0]);
            int z = Integer.parseInt(parts[1]);
            int x = Integer.parseInt(parts[2]);
            byData
                .computeIfAbsent(e.getValue(),   k -> new TreeMap<>())
                .computeIfAbsent(y,              k -> new TreeMap<>())
                .computeIfAbsent(z,              k -> new ArrayList<>())
                .add(x);
        }

        List<Region> lista = new ArrayList<>();

        for (Map.Entry<String, Map<Integer, Map<Integer, List<Integer>>>> dataEntry : byData.entrySet()) {
            String data = dataEntry.getKey();
            for (Map.Entry<Integer, Map<Integer, List<Integer>>> capaY : dataEntry.getValue().entrySet()) {
                int y = capaY.getKey();
                for (Map.Entry<Integer, List<Integer>> fila : capaY.getValue().entrySet()) {
                    int       z  = fila.getKey();
                    List<Integer> xs = fila.getValue();
                    // X values arrive in HashMap order, so they are sorted before runs can be
                    // found.
                    Collections.sort(xs);

                    // -1 means no run is open. Local X always comes from floorMod and is never
                    // negative, so it cannot collide with a real coordinate.
                    int rx0 = -1;
                    int rx1 = -1;

                    // Agrupa las X consecutivas de la fila en tramos
                    for (int x : xs) {
                        if (rx0 == -1) {
                            rx0 = x;
                        } else if (x != rx1 + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(3)).length() ^ 3)) {
                            // A gap closes the current run as a one-row box, and a new run starts
                            // at this x.
                            lista.add(new Region(y, y, z, z, rx0, rx1, data));
                            rx0 = x;
                        }
                        rx1 = x;
                    }
                    // Flushes the last open run of the row.
                    if (rx0 != -1) {
                        lista.add(new Region(y, y, z, z, rx0, rx1, data));
                    }
                }
            }
        }

        return mergeRegions(lista);
    }

    /**
     * Merges in two passes. First it stacks boxes with the same block data and Z/X footprint along
     * Y, then it joins boxes with the same block data, Y span and X span along Z.
     */
    private List<Region> mergeRegions(List<Region> input) {
        if (input.isEmpty()) return new ArrayList<>();

        // At this point every box is a single row with minZ equal to maxZ, so leaving maxZ out of
        // the key does not mix rows.
        Map<String, List<Region>> gruposXZ = new HashMap<>();
        for (Region r : input) {
            String k = r.blockData + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(3)) + r.minZ + StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(5)) + r.minX + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(23)) + r.maxX;
            gruposXZ.computeIfAbsent(k, x_ -> new ArrayList<>()).add(r);
        }

        List<Region> mergedY = new ArrayList<>();
        for (List<Region> grupo : gruposXZ.values()) {
            // Sorting by minY lets one pass extend a running box while each next box continues it.
            grupo.sort(Comparator.comparingInt(r -> r.minY));
            Region acum = null;
            for (Region r : grupo) {
                if (acum == null || (acum.maxY | 1) * 2
                        + (acum.maxY ^ 1 ^ (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(8)).length() ^ 0xfffffff1))
                        + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(0)).length() ^ 0xb) != r.minY) {
                    if (acum != null) mergedY.add(acum);
                    acum = r;
                } else {
                    // Widens the running box in place, so the Region objects from the input are
                    // changed.
                    acum.maxY = r.maxY;
                }
            }
            if (acum != null) mergedY.add(acum);
        }

        // The second pass groups by block data, Y span and X span and merges rows whose Z values
        // touch.
        Map<String, List<Region>> gruposYX = new HashMap<>();
        for (Region r : mergedY) {
            String k = r.blockData + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(25)) + r.minY + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(27)) + r.maxY + StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(19)) + r.minX + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(26)) + r.maxX;
            gruposYX.computeIfAbsent(k, x_ -> new ArrayList<>()).add(r);
        }

        List<Region> mergedZ = new ArrayList<>();
        for (List<Region> grupo : gruposYX.values()) {
            grupo.sort(Comparator.comparingInt(r -> r.minZ));
            Region acum = null;
            for (Region r : grupo) {
                // Rows join only when adjacent. A box at z 3..3 and one at z 4..4 with the same X
                // 0..5 and Y span become one box at z 3..4, while z 3 and z 5 stay apart.
                if (acum == null || acum.maxZ + 1 != r.minZ) {
                    if (acum != null) mergedZ.add(acum);
                    acum = r;
                } else {
                    acum.maxZ = r.maxZ;
                }
            }
            if (acum != null) mergedZ.add(acum);
        }

        // The order follows HashMap iteration and carries no meaning.
        return mergedZ;
    }

    // ── RESTAURACION POR CHUNK ────────────────────────────────────────────────

    public void generateRoads(World mundo, Chunk chunk, PlotId plot) {
        // Does nothing until loading finishes or while the cache is empty.
        // Read under the lock, where load and save swap the list, so a refill is never seen empty.
        synchronized (regions) { if (!ready || regions.isEmpty()) return; }

        PlotManager pm   = plugin.getPlotManager();
        int         size = pm.getPlotSize();

        // Shifting by 4 multiplies by 16, so chunk 2 starts at block 32 and chunk -1 at block -16.
        int chunkBaseX = chunk.getX() << 4;
        int chunkBaseZ = chunk.getZ() << 4;

        SchedulerUtil.runAtLocation(plugin, new Location(mundo, chunkBaseX, 64.0, chunkBaseZ), () -> {
            int restaurados = 0;
            int cargados    = StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(9)).length() ^ 0xe;

            int chunkWorldMinX = chunk.getX() * 16;
            int chunkWorldMaxX = chunk.getX() * 16 + 15;

            // Finds the first and last cell whose X range can touch the chunk. For chunk 0 with
            // size 42, floorDiv(-41,42) gives -1 and floorDiv(15,42) gives 0, so cells -1..0 are
            // visited.
            int px0 = Math.floorDiv(chunkWorldMinX - size + 1, size);
            int px1 = Math.floorDiv(chunkWorldMaxX, size);

            int chunkWorldMinZ = chunk.getZ() * 16;
            int chunkWorldMaxZ = chunk.getZ() * 16 + 15;
            int pz0 = Math.floorDiv(((~chunkWorldMinZ + size) ^ (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(25)).length() ^ 0xfffffff1)) + 1, size);
            int pz1 = Math.floorDiv(chunkWorldMaxZ, size);

            for (int px = px0; px <= px1; px++) {
                for (int pz = pz0; pz <= pz1; pz++) {
                    // The stored boxes are cell-local, so the same set is painted into each
                    // visited cell by offsetting it with that cell's origin.
                    int plotOriginX = px * size;
                    int plotOriginZ = pz * size;

                    int cx0 = Math.floorDiv(~((chunk.getX() * (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(1)).length() ^ 0x1d)
                            ^ (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(11)).length() ^ 0xfffffff5)) + plotOriginX), 16);
                    int cx1 = Math.floorDiv(chunkWorldMaxX - plotOriginX, 16);
                    // Converts the chunk's world span to cell-local coordinates and then to index
                    // keys. For chunkWorldMinZ 0 and plotOriginZ -42, (0+42)/16 gives 2 and
                    // (15+42)/16 gives 3, so keys with cz 2..3 are checked.
                    int cz0 = Math.floorDiv(chunkWorldMinZ - plotOriginZ, 16);
                    int cz1 = Math.floorDiv(chunkWorldMaxZ - plotOriginZ, 16);

                    for (int ccx = cx0; ccx <= cx1; ccx++) {
                        for (int ccz = cz0; ccz <= cz1; ccz++) {
                            List<Region> delChunk;
                            // Only the lookup holds the lock. The list is iterated afterwards, and
                            // rebuildIndex puts new list objects into the map instead of changing
                            // the old ones.
                            synchronized (regions) {
                                delChunk = regionsByChunk.get(chunkKey(ccx, ccz));
                            }
                            if (delChunk == null) continue;
                            // cargados only feeds the debug line: it counts boxes looked up, not
                            // blocks written.
                            cargados += delChunk.size();

                            for (Region r : delChunk) {
                                // Parsed once per box and reused for every block of that box.
                                BlockData data = Bukkit.createBlockData(r.blockData);

                                // Turns cell-local bounds into world bounds by adding this cell's
                                // origin.
                                int worldMinX = plotOriginX + r.minX;
                                int worldMaxX = plotOriginX + r.maxX;
                                int worldMinZ = plotOriginZ + r.minZ;
                                int worldMaxZ = (plotOriginZ | r.maxZ) * (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(4)).length() ^ 6)
                                        - (plotOriginZ ^ r.maxZ);

                                // Recorta la región a los límites de este chunk
                                int x0 = Math.max(chunkBaseX, worldMinX);
                                int x1 = Math.min(chunkBaseX + 15, worldMaxX);
                                int z0 = Math.max(chunkBaseZ, worldMinZ);
                                int z1 = Math.min(chunkBaseZ + 15, worldMaxZ);
                                // The box may touch the index chunk but miss this world chunk
                                // after offsetting, so it is skipped.
                                if (x0 > x1 || z0 > z1) continue;

                                for (int y = r.minY; y <= r.maxY; y++) {
                                    for (int z = z0; z <= z1; z++) {
                                        for (int x = x0; x <= x1; x++) {
                                            // getBlock takes in-chunk X and Z in 0..15, so the
                                            // chunk base is subtracted from the clipped world
                                            // coordinates.
                                            Block bloque = chunk.getBlock(
                                                x - chunkBaseX,
                                                y,
                                                z - chunkBaseZ
                                            );
                                            // Only differing blocks are written, and the false
                                            // argument skips physics updates to neighbours, so
                                            // repeated restores of an unchanged chunk write
                                            // nothing.
                                            if (!bloque.getBlockData().equals(data)) {
                                                bloque.setBlockData(data, false);
                                                restaurados++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Logs only when at least one block changed.
            if (restaurados > 0) plugin.debug(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(11)) + chunk.getX() + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(25)) + chunk.getZ() + StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(14)) + cargados + StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(22)) + restaurados);
        });
    }

    // ── PROPAGACION ───────────────────────────────────────────────────────────

    public void loadChunksThen(String world, PlotId plotCentral, Runnable callback) {
        // When nothing can be restored the callback still runs at once, so chains such as
        // restoreRange keep going.
        if (!ready || regions.isEmpty()) {
            if (callback != null) callback.run();
            return;
        }

        // The restore covers the cell whose origin is the central plot id times the pitch.
        int   size  = plugin.getPlotManager().getPlotSize();
        int   baseX = plotCentral.getX() * size;
        int   baseZ = plotCentral.getZ() * size;

        World mundo = Bukkit.getWorld(world);
        if (mundo == null) {
            if (callback != null) callback.run();
            return;
        }

        Set<Long> chunksNecesarios = new HashSet<>();
        int       cx0              = Math.floorDiv(baseX - 2, StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(0)).length() ^ 0x15);
        int       cx1              = Math.floorDiv(baseX + size + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(16)).length() ^ 0xd), 16);
        // Collects chunks from two blocks before to two blocks past the cell. For baseZ 0 and size
        // 42, floorDiv(-2,16) gives -1 and floorDiv(44,16) gives 2, so cz runs -1..2.
        int       cz0              = Math.floorDiv(baseZ - 2, 16);
        int       cz1              = Math.floorDiv(baseZ + size + 2, 16);

        for (int cx = cx0; cx <= cx1; cx++)
            for (int cz = cz0; cz <= cz1; cz++)
                chunksNecesarios.add(chunkKey(cx, cz));

        // A set is used so each chunk is requested once, and total is the number of distinct
        // chunks.
        int total = chunksNecesarios.size();
        AtomicInteger contador = new AtomicInteger(0);

        // Restaura cuando todos los chunks necesarios estén cargados
        for (long key : chunksNecesarios) {
            // Each async load bumps the counter when it completes. Each future completes once, so
            // only the load that brings the counter to total starts restoreBlocks, on whatever
            // thread completes that future.
            mundo.getChunkAtAsync(chunkKeyX(key), chunkKeyZ(key)).thenAccept(c -> {
                if (contador.incrementAndGet() >= total)
                    restoreBlocks(mundo, baseX, baseZ, plotCentral, chunksNecesarios, callback);
            });
        }
    }

    private void restoreBlocks(World mundo, int baseX, int baseZ, PlotId plotCentral,
                               Set<Long> chunksNecesarios, Runnable callback) {
        int blocksPerTick = plugin.getConfig().getBoolean(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(13)), false)
            ? (0x65ecac9a + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(18)).length() ^ 0x849556b4))
                ^ (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(20)).length() ^ 0xea824d79)
            : 0xf712ac13 + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(10)).length() ^ 0x8ed6765);

        // Copies the list under the lock, so a detect or load that runs during the multi-tick
        // restore cannot change what is being iterated.
        List<Region> preCache;
        synchronized (regions) {
            preCache = new ArrayList<>(regions);
        }

        // The region index and the runnable's y, z and x fields form a cursor that survives
        // between ticks; y of -1 means the current box has not started.
        AtomicInteger regionIdx = new AtomicInteger(0);
        // A one-slot array lets the anonymous runnable reach the handle that runTimer returns and
        // cancel its own task.
        final Object[] taskHandle   = new Object[1];

        // Coloca como máximo blocksPerTick bloques por tick y continúa en el siguiente
        taskHandle[0] = SchedulerUtil.runTimer(plugin, new Runnable() {
            public int y = -1;
            public int z = -1;
            public int x = -1;

            @Override
            public void run() {
                int placed = 0;
                while (regionIdx.get() < preCache.size() && placed < blocksPerTick) {
                    Region r    = preCache.get(regionIdx.get());
                    // Starts a new box at its lowest corner, but only when the cursor was reset,
                    // so a box cut off by the budget resumes where it stopped.
                    if (y == -1) { y = r.minY; z = r.minZ; x = r.minX; }

                    BlockData data = Bukkit.createBlockData(r.blockData);

                    while (y <= r.maxY && placed < blocksPerTick) {
                        while (z <= r.maxZ && placed < blocksPerTick) {
                            while (x <= r.maxX && placed < blocksPerTick) {
                                // Box coordinates are added to the central cell origin only, so
                                // just that one cell is repainted, unlike generateRoads, which
                                // paints every cell a chunk touches.
                                int   fx        = baseX + x;
                                int   fy        = y;
                                int   fz        = baseZ + z;
                                // x advances before the block is scheduled, so when the budget
                                // runs out the cursor already points at the next block.
                                x++;
                                placed++;
                                // Each block is handed to the scheduler for its own location, so
                                // placed counts scheduled writes, not finished ones.
                                SchedulerUtil.runAtLocation(plugin, new Location(mundo, fx, fy, fz), () -> {
                                    Block b = mundo.getBlockAt(fx, fy, fz);
                                    if (!b.getBlockData().equals(data)) b.setBlockData(data, false);
                                });
                            }
                            // When the budget is spent the tick ends with the cursor saved. If the
                            // row was also finished, x is past maxX, so the next tick skips the X
                            // loop, resets x and moves to the next z.
                            if (placed >= blocksPerTick) return;
                            x = r.minX;
                            z++;
                        }
                        z = r.minZ;
                        y++;
                    }
                    // The box is done: move to the next box and reset the cursor so it starts from
                    // that box's minimum.
                    regionIdx.incrementAndGet();
                    y = -1; z = -1; x = -1;
                }

                // After the last box the callback runs and the repeating task is cancelled, so it
                // fires only once.
                if (regionIdx.get() >= preCache.size()) {
                    if (callback != null) callback.run();
                    SchedulerUtil.cancelTask(taskHandle[0]);
                }
            }
        }, 1L, 1L);
    }

    public void applyRoads(String worldName, Runnable callback) {
        if (!ready || regions.isEmpty()) {
            if (callback != null) callback.run();
            return;
        }

        int batchSize = plugin.getConfig()
            .getInt(StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(12)), 0);

        // A missing or non-positive batch size restores a single plot instead of walking the
        // spiral.
        if (batchSize <= 0) {
            loadChunksThen(worldName, new PlotId(StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(1)).length() ^ 4, 0), callback);
            return;
        }

        // The end bound is exclusive, so batchSize 8 restores spiral indices 0..8, nine plots.
        restoreRange(worldName, 0, batchSize + 1, callback);
    }

    /**
     * Restores one spiral index and then, one tick after loadChunksThen calls back, moves on to
     * the next one, so plots are handled one after another and never at the same time.
     */
    private void restoreRange(String worldName, int start, int fin, Runnable callback) {
        if (start >= fin) {
            if (callback != null) callback.run();
            return;
        }
        loadChunksThen(worldName, spiralPlotId(start), () ->
            SchedulerUtil.runLater(plugin, () ->
                restoreRange(worldName, start + 1, fin, callback), 1L)
        );
    }

    // Recorre los plots en espiral alrededor de (0, 0) según el índice
    private PlotId spiralPlotId(int indice) {
        if (indice == 0) return new PlotId(0, 0);
        // n is the spiral ring of the index. Index 1 gives ceil((1.414-1)/2) = 1, index 8 gives
        // ceil((3-1)/2) = 1, and index 9 gives ceil((3.162-1)/2) = 2, so ring n ends at index
        // (2n+1)^2 - 1.
        int n     = (int) Math.ceil((Math.sqrt(indice + 1) - 1) / 2);
        int base  = (int) Math.pow(2 * n - (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(6)).length() ^ 0x11), 2);
        int idx   = indice + (base - 1 - base * (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(3)).length() ^ 0xd)) + 1;
        int lado  = idx / ((StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(6)).length() ^ 6) * n);
        int pos   = idx % ((StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(27)).length() ^ 1) * n);
        // lado picks one of the ring's four sides and pos the offset along it. Each case fixes one
        // coordinate at n or -n and moves the other by pos.
        switch (lado) {
            case 0: return new PlotId(n,             -n + 1 + pos);
            case 1: return new PlotId(n - (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(7)).length() ^ 2) + ~pos
                                        + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(20)).length() ^ 8), n);
            case 2: return new PlotId(-n, n - (StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(26)).length() ^ 2) - pos);
            case 3: return new PlotId(-n + (StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(12)).length() ^ 4) + pos, -n);
            default:return new PlotId(0, StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4Alt(19)).length() ^ 9);
        }
    }

    // ── ESTADO ────────────────────────────────────────────────────────────────

    public boolean isReady() {
        return ready && !regions.isEmpty()
            ? ((StringDecryptor.toStringAndWipe(StringDecryptor.decryptXor(9)).length() ^ 7) & 1) != 0
            : ((StringDecryptor.toStringAndWipe(StringDecryptor.decryptRc4(2)).length() ^ 0xf) & 1) != 0;
    }

    /** True once road blocks have been detected or loaded. */
    public boolean hasRoadData() {
        // Reads under the lock and ignores ready, so it can be true while isReady is not.
        synchronized (regions) {
            return !regions.isEmpty();
        }
    }

    // ── REGION INTERNA ────────────────────────────────────────────────────────

    private static class Region {
        /**
         * All bounds are inclusive. X and Z are offsets from a cell origin and Y is absolute. The
         * fields are mutable because mergeRegions widens maxY and maxZ in place.
         */
        public int minY, maxY;
        public int minZ, maxZ;
        public int minX, maxX;
        /**
         * Holds the string from BlockData.getAsString, which Bukkit.createBlockData parses back
         * when blocks are placed.
         */
        public final String blockData;

        /**
         * Arguments come in Y, Z, X order, the same order the saved entries use.
         */
        public Region(int minY, int maxY, int minZ, int maxZ, int minX, int maxX, String blockData) {
            this.minY = minY; this.maxY = maxY;
            this.minZ = minZ; this.maxZ = maxZ;
            this.minX = minX; this.maxX = maxX;
            this.blockData = blockData;
        }
    }
}
