// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks by server tick. Delays and periods are in ticks (20 a second); a delay below 1 means
 * the next tick. At its tick a sync task runs on the main thread and an async task is handed to a
 * pool of worker threads.
 */
public class BukkitScheduler {
    private final Logger logger;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger nextThread = new AtomicInteger(1);
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async Task Thread - " + nextThread.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    public void cancelTask(int taskId) {
        synchronized (tasks) {
            for (BukkitTask task : tasks) {
                if (task.getTaskId() == taskId) {
                    task.cancel();
                }
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            for (BukkitTask task : tasks) {
                if (task.getOwner() == plugin) {
                    task.cancel();
                }
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to schedule a task while disabled");
        }
        synchronized (tasks) {
            BukkitTask task = new BukkitTask(nextId.getAndIncrement(), plugin, runnable, sync,
                    currentTick + Math.max(1, delay), period);
            tasks.add(task);
            return task;
        }
    }

    /**
     * Server only, on the main thread: runs the sync tasks due at this tick, in the order they are
     * due, and starts the async ones, whose futures are returned.
     */
    public List<Future<?>> mainThreadHeartbeat(long tick) {
        currentTick = tick;
        List<BukkitTask> due = new ArrayList<>();
        synchronized (tasks) {
            for (Iterator<BukkitTask> it = tasks.iterator(); it.hasNext(); ) {
                BukkitTask task = it.next();
                if (task.isCancelled()) {
                    it.remove();
                } else if (task.getNextRun() <= tick) {
                    it.remove();
                    due.add(task);
                }
            }
        }
        due.sort(Comparator.comparingLong(BukkitTask::getNextRun).thenComparingInt(BukkitTask::getTaskId));
        List<Future<?>> started = new ArrayList<>();
        for (BukkitTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.isSync()) {
                run(task);
            } else {
                started.add(asyncPool.submit(() -> run(task)));
            }
            if (task.getPeriod() > 0 && !task.isCancelled()) {
                synchronized (tasks) {
                    task.setNextRun(tick + task.getPeriod());
                    tasks.add(task);
                }
            }
        }
        return started;
    }

    /**
     * Server only: stops the worker threads, giving running tasks a few seconds to end.
     */
    public void shutdown() {
        asyncPool.shutdown();
        try {
            if (!asyncPool.awaitTermination(5, TimeUnit.SECONDS)) {
                asyncPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            asyncPool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private void run(BukkitTask task) {
        try {
            task.getRunnable().run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Task #" + task.getTaskId() + " for " + task.getOwner().getName()
                    + " generated an exception", t);
        }
    }
}
