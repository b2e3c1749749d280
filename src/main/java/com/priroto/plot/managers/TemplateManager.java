package com.priroto.plot.managers;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.utils.SchedulerUtil;
import com.priroto.plotAPI.model.PlotId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Captures one plot's usable area (y 0 to 128) as the template, kept in template.yml, and pastes it
 * onto other plots. Only non-air blocks are stored; pasting clears the rest of the area to air.
 */
public class TemplateManager {
    private static final int TOP = 128;
    private final PlotPlugin plugin;
    private final File templateFile;
    private Map<String, BlockData> template;

    public TemplateManager(PlotPlugin plugin) {
        this.plugin = plugin;
        this.templateFile = new File(plugin.getDataFolder(), "template.yml");
        refreshTemplates(null);
    }

    public boolean hasTemplate() { return templateFile.exists(); }
    public boolean isTemplateLoaded() { return template != null; }

    public void captureTemplate(String worldName, PlotId id) {
        World world = Bukkit.getWorld(worldName);
        if (world != null) saveBlocks(world, id, templateFile);
    }

    /** Loads the captured template from its file, so pastes use the latest capture. */
    public void refreshTemplates(String worldName) {
        if (!hasTemplate()) return;
        Map<String, BlockData> loaded = new HashMap<>();
        for (String line : YamlConfiguration.loadConfiguration(templateFile).getStringList("blocks")) {
            String[] parts = line.split(" ", 4);
            loaded.put(parts[0] + " " + parts[1] + " " + parts[2], Bukkit.createBlockData(parts[3]));
        }
        template = loaded;
    }

    public void applyTemplate(String worldName, PlotId id) { pasteTemplate(worldName, id, null); }
    public void pasteTemplate(String worldName, PlotId id) { pasteTemplate(worldName, id, null); }

    /** Pastes the loaded template onto the plot, then runs the callback. */
    public void pasteTemplate(String worldName, PlotId id, Runnable callback) {
        World world = Bukkit.getWorld(worldName);
        if (world == null || template == null) {
            if (callback != null) callback.run();
            return;
        }
        int cell = plugin.getPlotManager().getCellSize();
        SchedulerUtil.runAtLocation(plugin, new Location(world, id.getX() * cell, 64, id.getZ() * cell), () -> {
            BlockData air = Bukkit.createBlockData("minecraft:air");
            forEachBlock(world, id, (key, block) -> {
                BlockData data = template.getOrDefault(key, air);
                if (!block.getBlockData().equals(data)) block.setBlockData(data, false);
            });
            if (callback != null) callback.run();
        });
    }

    /** Writes the plot's non-air blocks, relative to its corner, to the file. */
    public void saveBlocks(World world, PlotId id, File file) {
        List<String> blocks = new ArrayList<>();
        forEachBlock(world, id, (key, block) -> {
            if (!block.getType().isAir()) blocks.add(key + " " + block.getBlockData().getAsString());
        });
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("blocks", blocks);
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + file.getName() + ": " + e.getMessage());
        }
    }

    /** Hands each block of the plot's usable area, up to TOP, to the action with its key "dx y dz". */
    private void forEachBlock(World world, PlotId id, BiConsumer<String, Block> action) {
        int cell = plugin.getPlotManager().getCellSize();
        int width = plugin.getPlotManager().getPlotWidth();
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                for (int y = 0; y <= TOP; y++) {
                    action.accept(dx + " " + y + " " + dz, world.getBlockAt(id.getX() * cell + dx, y, id.getZ() * cell + dz));
                }
            }
        }
    }
}
