/*
 * Runnable that, while its config flag is on (default true), passes each owned plot to the backup
 * manager and logs a start line and a final count.
 */
package com.priroto.plot.tasks;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.model.Plot;

import java.util.Collection;

import static app.strings8.StringDecryptor.decryptAes;
import static app.strings8.StringDecryptor.decryptRc4One;
import static app.strings8.StringDecryptor.decryptRc4Two;
import static app.strings8.StringDecryptor.decryptRc4Three;
import static app.strings8.StringDecryptor.toStringAndWipe;

public class PlotBackupTask implements Runnable {
    private final PlotPlugin plugin;

    public PlotBackupTask(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (plugin.getConfig().getBoolean(toStringAndWipe(decryptRc4Two(0)), true)) {
            plugin.getLogger().info(toStringAndWipe(decryptRc4Three(0)));
            Collection<Plot> plots = plugin.getPlotManager().getPlots();
            // The counter starts from a decoded string's length XOR 0xb rather than from a
            // literal, so the logged total is that start plus the number of owned plots.
            int backed = toStringAndWipe(decryptRc4One(1)).length() ^ 0xb;
            for (Plot plot : plots) {
                if (plot.hasOwner()) {
                    // Unowned plots are skipped and not counted.
                    plugin.getBackupManager().backupPlot(plot);
                    backed++;
                }
            }
            plugin.getLogger().info(toStringAndWipe(decryptAes(0)) + backed + toStringAndWipe(decryptRc4Two(1)));
        }
    }
}
