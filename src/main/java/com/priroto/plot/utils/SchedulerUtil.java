/*
 * Wraps the Bukkit scheduler so callers pass only the plugin, the task and tick counts. The
 * location and teleport helpers all queue onto the main thread, and a location argument does not
 * change where a task runs.
 */
package com.priroto.plot.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * One place for the plug-in's scheduling. Location-bound tasks run on the server's main thread.
 */
public final class SchedulerUtil {
    private SchedulerUtil() {}

    public static void run(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public static void runLater(Plugin plugin, Runnable task, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    public static void runAtLocation(Plugin plugin, Location location, Runnable task) {
        run(plugin, task);
    }

    public static void runAtLocationLater(Plugin plugin, Location location, Runnable task, long delayTicks) {
        runLater(plugin, task, delayTicks);
    }

    /** Returns the task handle that cancelTask takes. */
    public static Object runTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        // The handle is typed Object. cancelTask acts only on a BukkitTask and ignores anything
        // else, null included.
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
    }

    public static void cancelTask(Object task) {
        if (task instanceof BukkitTask) ((BukkitTask) task).cancel();
    }

    public static void teleportAsync(Plugin plugin, Player player, Location location, Runnable after) {
        // The teleport runs in a later main-thread task, and after runs in that same task right
        // after it, whether or not the teleport succeeded.
        run(plugin, () -> {
            player.teleport(location);
            if (after != null) after.run();
        });
    }
}
