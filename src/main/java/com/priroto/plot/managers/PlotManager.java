/*
 * Maps block coordinates to grid cells, hands out Plot objects keyed "world;x;z" and keeps them in
 * plots.yml. The constructor reads the world name and widths from the config, then loads the file.
 * getPlot creates a Plot on first lookup of any cell in the plot world, so the map holds the
 * loaded plots plus every cell looked up since. save rewrites the whole file from that map,
 * claimed or not, in the key format load reads back. claimPlot and Plot.deletePlot save right
 * after they change a plot.
 */
package com.priroto.plot.managers;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.model.Plot;
import com.priroto.plotAPI.enums.ClaimResult;
import com.priroto.plotAPI.enums.ReportStatus;
import com.priroto.plotAPI.model.PlotId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * The plot grid and its plots. Each cell is plotWidth usable blocks followed by roadWidth road
 * blocks on both axes, so a cell measures plotWidth + roadWidth; plots are kept in plots.yml.
 */
public class PlotManager {
    private final PlotPlugin plugin;
    private final String worldName;
    private final int plotWidth;
    private final int roadWidth;
    private final File dataFile;
    /**
     * Insertion order is kept, so the file lists plots in the order they were loaded or first
     * looked up.
     */
    private final Map<String, Plot> plots = new LinkedHashMap<>();

    public PlotManager(PlotPlugin plugin) {
        this.plugin = plugin;
        this.worldName = plugin.getConfig().getString("world", "plotworld");
        this.plotWidth = plugin.getConfig().getInt("plot-width", 35);
        this.roadWidth = plugin.getConfig().getInt("road-width", 7);
        this.dataFile = new File(plugin.getDataFolder(), "plots.yml");
        // load must run after dataFile is set, since it reads that file.
        load();
    }

    public String getWorldName() { return worldName; }
    public int getPlotWidth() { return plotWidth; }
    public int getRoadWidth() { return roadWidth; }
    public int getCellSize() { return plotWidth + roadWidth; }
    /** The grid pitch: a plot with the road that follows it. */
    public int getPlotSize() { return getCellSize(); }

    /** True where the block column lies in a plot's usable area rather than on a road. */
    public boolean isPlot(int x, int z) {
        // With the defaults the cell is 42: x = 34 gives 34, inside the plot; x = -1 gives 41,
        // which is road. floorMod keeps negative coordinates in 0..41, where % would give -1.
        return Math.floorMod(x, getCellSize()) < plotWidth && Math.floorMod(z, getCellSize()) < plotWidth;
    }

    public boolean isClaimed(String world, PlotId id) {
        Plot plot = plots.get(key(world, id));
        return plot != null && plot.hasOwner();
    }

    /** The plot at the location, or null on a road or outside the plot world. */
    public Plot getPlotAt(Location location) {
        int x = location.getBlockX();
        int z = location.getBlockZ();
        // A road position returns before any Plot is created, so standing on a road adds nothing
        // to the map.
        if (!isPlot(x, z)) return null;
        // floorDiv rounds down, so x = -1 falls in cell -1, not cell 0.
        return getPlot(location.getWorld().getName(),
                new PlotId(Math.floorDiv(x, getCellSize()), Math.floorDiv(z, getCellSize())));
    }

    /** Every cell of the plot world is a plot; other worlds have none. */
    public Plot getPlot(String world, PlotId id) {
        if (!worldName.equalsIgnoreCase(world)) return null;
        // The key uses the configured world name, not the one passed in, so a differently cased
        // name finds the same entry.
        return plots.computeIfAbsent(key(worldName, id), k -> new Plot(this, worldName, id));
    }

    public Collection<Plot> getPlots() { return plots.values(); }
    public Collection<Plot> getAllPlots() { return getPlots(); }

    public List<Plot> getPlotsByOwner(UUID owner) {
        // owner must not be null. Unclaimed plots hold a null owner and never match. Only plots in
        // the map are counted.
        return plots.values().stream().filter(p -> owner.equals(p.getOwner())).collect(Collectors.toList());
    }

    public Location getPlotCenter(String world, PlotId id) {
        // With the defaults, id (1,0) gives x = 42 + 17.5 = 59.5 and z = 17.5. y is fixed at 65.
        return new Location(Bukkit.getWorld(world), id.getX() * getCellSize() + plotWidth / 2.0, 65,
                id.getZ() * getCellSize() + plotWidth / 2.0);
    }

    /** Claims the plot the player stands in, within the player's plot limit. */
    public ClaimResult claimPlot(Player player) {
        Plot plot = getPlotAt(player.getLocation());
        if (plot == null) return ClaimResult.NOT_IN_PLOT;
        if (plot.hasOwner()) return ClaimResult.ALREADY_CLAIMED;
        // Checks run in order: position, then ownership, then limit. With a limit of 2, a player
        // who already owns 2 plots gets LIMIT_REACHED.
        if (getPlotsByOwner(player.getUniqueId()).size() >= plugin.getMaxOwnablePlots()) return ClaimResult.LIMIT_REACHED;
        // setOwner also clears members, so a newly claimed plot starts with no trusted players.
        plot.setOwner(player.getUniqueId());
        plot.setName(player.getName());
        plot.setLastActivity(System.currentTimeMillis());
        save();
        return ClaimResult.SUCCESS;
    }

    /** Lays the plot's usable area back to fresh ground: bedrock, dirt, grass and air above. */
    public void resetPlot(Plot plot) {
        World world = Bukkit.getWorld(plot.getWorldName());
        if (world == null) return;
        // Id (-1,2) gives baseX -42 and baseZ 84, so x runs from -42 to -8. The road blocks past
        // plotWidth are left untouched.
        int baseX = plot.getId().getX() * getCellSize();
        int baseZ = plot.getId().getZ() * getCellSize();
        for (int x = baseX; x < baseX + plotWidth; x++) {
            for (int z = baseZ; z < baseZ + plotWidth; z++) {
                for (int y = 0; y < world.getMaxHeight(); y++) {
                    // y 0 is bedrock, 1 to 62 dirt, 63 grass, and 64 up to the world's top is air.
                    Material type = y == 0 ? Material.BEDROCK : y < 63 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR;
                    world.getBlockAt(x, y, z).setType(type);
                }
            }
        }
    }

    public void savePlots() { save(); }

    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<String, Plot> entry : plots.entrySet()) {
            Plot plot = entry.getValue();
            ConfigurationSection s = cfg.createSection("plots." + entry.getKey());
            // Setting null removes the key, so an unowned plot has no owner entry, and load then
            // leaves it unclaimed.
            s.set("owner", plot.hasOwner() ? plot.getOwner().toString() : null);
            s.set("name", plot.getName());
            s.set("last-activity", plot.getLastActivity());
            s.set("members", plot.getMembers().stream().map(UUID::toString).collect(Collectors.toList()));
            s.set("banned", plot.getBanned().stream().map(UUID::toString).collect(Collectors.toList()));
            // Ratings become a subsection keyed by the rater's UUID string, which load walks with
            // getKeys.
            plot.getRatings().forEach((uuid, rating) -> s.set("ratings." + uuid, rating));
            s.set("status", plot.getStatus().name());
            s.set("reporter", plot.getReporterUUID() == null ? null : plot.getReporterUUID().toString());
        }
        try {
            cfg.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save plots: " + e.getMessage());
        }
    }

    private void load() {
        ConfigurationSection all = YamlConfiguration.loadConfiguration(dataFile).getConfigurationSection("plots");
        // With no file or no "plots" section, the map stays empty.
        if (all == null) return;
        for (String k : all.getKeys(false)) {
            ConfigurationSection s = all.getConfigurationSection(k);
            // "plotworld;3;-2" gives world plotworld and id (3,-2).
            String[] parts = k.split(";");
            Plot plot = new Plot(this, parts[0], new PlotId(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            // The owner must be set before members are added, because setOwner clears the member
            // set.
            if (s.getString("owner") != null) plot.setOwner(UUID.fromString(s.getString("owner")));
            plot.setName(s.getString("name"));
            plot.setLastActivity(s.getLong("last-activity"));
            s.getStringList("members").forEach(u -> plot.addMember(UUID.fromString(u)));
            s.getStringList("banned").forEach(u -> plot.addBanned(UUID.fromString(u)));
            ConfigurationSection ratings = s.getConfigurationSection("ratings");
            if (ratings != null) ratings.getKeys(false).forEach(u -> plot.getRatings().put(UUID.fromString(u), ratings.getInt(u)));
            // A missing status loads as NONE.
            plot.setStatus(ReportStatus.valueOf(s.getString("status", "NONE")));
            if (s.getString("reporter") != null) plot.setReporterUUID(UUID.fromString(s.getString("reporter")));
            plots.put(k, plot);
        }
    }

    private static String key(String world, PlotId id) {
        // The same key format serves save, load and every map lookup.
        return world + ";" + id.getX() + ";" + id.getZ();
    }
}
