/*
 * Periodic Bukkit task that clears the owner of every plot whose last activity is older than a
 * configured number of days, then saves all plots. It does nothing unless its config flag is set,
 * and that flag defaults to false.
 */
package com.priroto.plot.tasks;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.model.Plot;

import java.util.concurrent.TimeUnit;

import org.bukkit.scheduler.BukkitRunnable;

import static app.crypto.text.EncryptedStrings.decryptAesChars;
import static app.crypto.text.EncryptedStrings.decryptRc4Chars;
import static app.crypto.text.EncryptedStrings.toStringAndWipe;

public class ExpiredPlotCleanupTask extends BukkitRunnable {
    private final PlotPlugin plugin;

    public ExpiredPlotCleanupTask(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (!plugin.getConfig().getBoolean(toStringAndWipe(decryptRc4Chars(0)), (0x438D5ED1 ^ 0x438D5ED1) != 0)) return;
        int daysInactive = plugin.getConfig().getInt(toStringAndWipe(decryptAesChars(1)), 30);
        // With the default of 30 days, the threshold is now minus 2,592,000,000 ms.
        long threshold = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysInactive);
        for (Plot plot : plugin.getPlotManager().getPlots()) {
            if (plot.hasOwner() && plot.getLastActivity() < threshold) {
                plugin.getLogger().info(toStringAndWipe(decryptRc4Chars(1)) + plot.getId());
                // Only owned plots are released, and the save below runs even when nothing
                // changed.
                plot.setOwner(null);
            }
        }
        plugin.getPlotManager().savePlots();
    }
}
