/*
 * Pastes the loaded template onto plots placed on a square spiral around 0;0, one batch per run.
 * Each run reads a start offset, a plot cap, a batch size and a world name from config. It
 * schedules up to the batch size of pastes spaced 10 ticks apart. The last paste of the batch
 * writes the next index to config and saves it. A run exits early when the flag is off (default
 * false), no template is loaded, or the world is missing.
 */
package com.priroto.plot.tasks;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.utils.SchedulerUtil;
import com.priroto.plotAPI.model.PlotId;

import org.bukkit.Bukkit;

import static app.lookup.secondary.SecondaryStringTable.decodeRc4;
import static app.lookup.secondary.SecondaryStringTable.decodeXorOne;
import static app.lookup.secondary.SecondaryStringTable.decodeXorTwo;
import static app.lookup.secondary.SecondaryStringTable.toStringAndWipe;

public class PlotFillTask implements Runnable {
    private final PlotPlugin plugin;

    public PlotFillTask(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (!plugin.getConfig().getBoolean(toStringAndWipe(decodeXorOne(5)), false)) return;
        if (!plugin.getTemplateManager().isTemplateLoaded()) {
            plugin.getLogger().warning(toStringAndWipe(decodeXorTwo(4)));
            return;
        }

        int maxPlots = plugin.getConfig().getInt(toStringAndWipe(decodeRc4(6)),
                ~(~-747469307 + (toStringAndWipe(decodeXorOne(0)).length() ^ 0xd3728218)));
        int offset = plugin.getConfig().getInt(toStringAndWipe(decodeXorTwo(1)), toStringAndWipe(decodeRc4(5)).length() ^ 0xe);
        int tasksPerRun = plugin.getConfig().getInt(toStringAndWipe(decodeXorOne(1)), toStringAndWipe(decodeXorTwo(3)).length() ^ 6);
        String worldName = plugin.getConfig().getString(toStringAndWipe(decodeRc4(7)), toStringAndWipe(decodeXorOne(6)));
        // Without that world nothing is scheduled and config is left untouched.
        if (Bukkit.getWorld(worldName) == null) return;

        int scheduled = 0;
        int index = offset;
        // An offset already at or past maxPlots schedules nothing.
        while (index < maxPlots && scheduled < tasksPerRun) {
            PlotId id = spiralPlotId(index);
            // The callback compares nextIndex with maxPlots to recognise the final plot.
            int nextIndex = index + (toStringAndWipe(decodeXorTwo(2)).length() ^ 0xf);
            // The lambda needs an effectively final copy, because scheduled keeps changing in the
            // loop.
            final int currentScheduled = scheduled;
            SchedulerUtil.runLater(plugin, () -> {
                plugin.getTemplateManager().pasteTemplate(worldName, id);
                // Only the batch's last paste, or one reaching maxPlots, writes nextIndex, and it
                // does so after the earlier pastes have run. For example, a batch size of 4 gives
                // delays of 0, 10, 20 and 30 ticks, and the paste with currentScheduled 3 saves.
                if (currentScheduled == tasksPerRun - 1 || nextIndex == maxPlots) {
                    plugin.getConfig().set(toStringAndWipe(decodeRc4(1)), nextIndex);
                    plugin.saveConfig();
                }
            }, scheduled * 10L);
            index++;
            scheduled++;
        }

        if (scheduled > 0) {
            // The logged index is the first index this run did not schedule.
            plugin.getLogger().info(toStringAndWipe(decodeRc4(0)) + scheduled + toStringAndWipe(decodeXorOne(2)) + index + toStringAndWipe(decodeXorTwo(5)) + maxPlots);
        }
    }

    // Maps a running index to a plot position on a square spiral around 0;0.
    private PlotId spiralPlotId(int index) {
        // Index 0 is the centre plot, and every ring number below is at least 1.
        if (index == 0) return new PlotId(0, 0);
        int ring = (int) Math.ceil((Math.sqrt(index + (toStringAndWipe(decodeRc4(2)).length() ^ 4)) - 1) / 2);
        // maxIndex is the plot count of the filled square inside this ring, whose side is
        // 2*ring-1; for ring 1 that is 1.
        int maxIndex = (int) Math.pow(2 * ring - 1, 2);
        int flipped = index ^ (toStringAndWipe(decodeXorOne(4)).length() ^ 0xfffffff8);
        int segmentIndex = (flipped | maxIndex) * (toStringAndWipe(decodeXorTwo(6)).length() ^ 8) - (flipped ^ maxIndex)
                ^ (toStringAndWipe(decodeRc4(3)).length() ^ 0xfffffff9);
        // Each ring has four sides of 2*ring plots; side picks the side and position the spot
        // along it.
        int side = segmentIndex / (2 * ring);
        int position = segmentIndex % (2 * ring);

        switch (side) {
            // Side 0 runs up the column x = ring, starting at y = -ring+1; for ring 1, positions 0
            // and 1 give 1;0 and 1;1.
            case 0: return new PlotId(ring, -ring + 1 + position);
            // Side 1 runs left along the row y = ring, starting at x = ring-1; for ring 1 it gives
            // 0;1 then -1;1.
            case 1: return new PlotId(ring - (position + 1), ring);
            case 2: return new PlotId(-ring, ring - 1 + ~position + (toStringAndWipe(decodeXorOne(3)).length() ^ 8));
            case 3: return new PlotId(-ring + (toStringAndWipe(decodeXorTwo(0)).length() ^ 6) + position, -ring);
            // A side outside 0 to 3 falls back to the centre plot.
            default: return new PlotId(0, 0);
        }
    }
}
