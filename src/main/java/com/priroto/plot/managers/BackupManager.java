/*
 * Copies a plot's blocks into their own backup file, using the template writer, so a backup has
 * the same format as the template: non-air blocks keyed by their offset from the plot corner.
 */
package com.priroto.plot.managers;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.model.Plot;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * Saves a copy of a plot's blocks to backups/world_x_z.yml in the plug-in's folder.
 */
public class BackupManager {
    private final PlotPlugin plugin;

    public BackupManager(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    public void backupPlot(Plot plot) {
        World world = Bukkit.getWorld(plot.getWorldName());
        // A world that is not loaded gives no backup and no error.
        if (world == null) return;
        File dir = new File(plugin.getDataFolder(), "backups");
        dir.mkdirs();
        // Plot (2,-1) in plotworld goes to backups/plotworld_2_-1.yml, so a later backup of the
        // same plot overwrites the earlier one.
        plugin.getTemplateManager().saveBlocks(world, plot.getId(),
                new File(dir, plot.getWorldName() + "_" + plot.getId().getX() + "_" + plot.getId().getZ() + ".yml"));
    }
}
