package com.priroto.plot.tasks;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.model.Plot;

import java.util.Collection;

import static app.strings8.StringDecryptor.decryptAes;
import static app.strings8.StringDecryptor.decryptDefault;
import static app.strings8.StringDecryptor.decryptRc4Alt;
import static app.strings8.StringDecryptor.decryptShift;
import static app.strings8.StringDecryptor.toStringAndWipe;

public class PlotBackupTask implements Runnable {
    private final PlotPlugin plugin;

    public PlotBackupTask(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Backups run unless this key is set to false.
        if (plugin.getConfig().getBoolean(toStringAndWipe(decryptRc4Alt(0)), true)) {
            plugin.getLogger().info(toStringAndWipe(decryptShift(0)));
            Collection<Plot> plots = plugin.getPlotManager().getPlots();
            int backed = toStringAndWipe(decryptDefault(1)).length() ^ 0xb;
            for (Plot plot : plots) {
                // Only owned plots are backed up and counted.
                if (plot.hasOwner()) {
                    plugin.getBackupManager().backupPlot(plot);
                    backed++;
                }
            }
            plugin.getLogger().info(toStringAndWipe(decryptAes(0)) + backed + toStringAndWipe(decryptRc4Alt(1)));
        }
    }
}
