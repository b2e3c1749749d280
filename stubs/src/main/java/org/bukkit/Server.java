// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small server that loads and runs plug-ins, and the host that starts it.
 *
 * <p>From the command line, {@code java -jar server.jar <plugin.jar>...} runs in the current folder:
 * it loads each jar (onLoad), starts the tick loop (20 ticks a second on the "Server thread"),
 * enables the plug-ins, lets the player Steve join, then reads standard input. Each line is a
 * command typed by the current player ("/" optional), except: {@code player <name>} makes that
 * player (joining if needed) the current one, {@code op <name>} makes a player an operator,
 * {@code wait <ticks>} waits until that many ticks have passed, and {@code stop} (or the end of
 * input) disables the plug-ins and exits.
 *
 * <p>Tests use {@link #start} (or {@link #create} and the PluginManager), then {@link #addPlayer},
 * {@link #dispatchCommand}, {@link #tick} and {@link #shutdown}. Without the tick loop nothing runs
 * by itself: the thread that created the server is the main thread, and each tick runs only when
 * it calls {@link #tick}, which also waits for the async tasks started in that tick.
 */
public class Server {
    private static final long ASYNC_WAIT_SECONDS = 30;
    private static boolean loggingSet;

    private final File root;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final BukkitScheduler scheduler = new BukkitScheduler(logger);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(logger);
    private final PluginManager pluginManager;
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, Player> known = new ConcurrentHashMap<>();
    private final Queue<Runnable> mainThreadJobs = new ConcurrentLinkedQueue<>();
    private volatile Thread mainThread;
    private volatile Thread loopThread;
    private volatile boolean running;
    private volatile long currentTick;

    private Server(File root) {
        this.root = root;
        this.mainThread = Thread.currentThread();
        this.pluginManager = new PluginManager(this);
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar server.jar <plugin.jar>...   (commands are read from standard input)");
            System.exit(2);
        }
        Server server = create(new File("."));
        for (String arg : args) {
            server.pluginManager.loadPlugin(new File(arg));
        }
        server.startTickLoop();
        server.callOnMainThread(() -> {
            server.pluginManager.enablePlugins();
            return null;
        });
        Player player = server.callOnMainThread(() -> server.addPlayer("Steve"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] words = line.split("\\s+");
            if (line.isEmpty()) {
                continue;
            } else if (line.equals("stop")) {
                break;
            } else if (words[0].equals("player") && words.length == 2) {
                Player current = server.getPlayerExact(words[1]);
                player = current != null ? current : server.callOnMainThread(() -> server.addPlayer(words[1]));
            } else if (words[0].equals("op") && words.length == 2 && server.getPlayerExact(words[1]) != null) {
                server.getPlayerExact(words[1]).setOp(true);
                server.logger.info("Made " + words[1] + " a server operator");
            } else if (words[0].equals("wait") && words.length == 2) {
                long until = server.currentTick + Long.parseLong(words[1]);
                while (server.currentTick < until) {
                    Thread.sleep(10);
                }
            } else {
                Player sender = player;
                String command = line;
                server.logger.info(sender.getName() + " issued server command: /" + (command.startsWith("/") ? command.substring(1) : command));
                server.callOnMainThread(() -> {
                    if (!server.dispatchCommand(sender, command)) {
                        sender.sendMessage("Unknown command. Type \"/help\" for help.");
                    }
                    return null;
                });
            }
        }
        server.shutdown();
        System.exit(0);
    }

    /**
     * A server in folder root (world container; plug-in data under root/plugins), with the world
     * "world" and no plug-ins, driven by {@link #tick}. Only one server may run at a time.
     */
    public static Server create(File root) {
        setUpLogging();
        return new Server(root);
    }

    /**
     * create(root), then loads the plug-in from the jar, or else from mainClass on the class path,
     * and enables it.
     */
    public static Server start(File root, File pluginJar, Class<? extends JavaPlugin> mainClass) {
        Server server = create(root);
        if (pluginJar != null) {
            server.pluginManager.loadPlugin(pluginJar);
        } else {
            server.pluginManager.loadPlugin(mainClass);
        }
        server.pluginManager.enablePlugins();
        return server;
    }

    /**
     * Runs n ticks on the calling thread; each waits for the async tasks it started. Only for a
     * server without the tick loop.
     */
    public void tick(int n) {
        if (loopThread != null) {
            throw new IllegalStateException("The tick loop is running");
        }
        mainThread = Thread.currentThread();
        for (int i = 0; i < n; i++) {
            for (Future<?> future : doTick()) {
                try {
                    future.get(ASYNC_WAIT_SECONDS, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    logger.warning("An async task is still running after " + ASYNC_WAIT_SECONDS + " s; going on without it");
                } catch (ExecutionException e) {
                    // The scheduler has logged it.
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /**
     * Disables the plug-ins, stops the tick loop and the async workers, and lets another server be
     * created.
     */
    public void shutdown() {
        callOnMainThread(() -> {
            pluginManager.disablePlugins();
            return null;
        });
        running = false;
        Thread loop = loopThread;
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        scheduler.shutdown();
        Bukkit.setServer(null);
        logger.info("Server stopped");
    }

    /**
     * A player joins at the spawn of the first world (or where it last was).
     */
    public Player addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = known.get(uuid);
        if (player == null || player.getName() == null) {
            player = new Player(name, uuid, worlds.get(0).getSpawnLocation());
            known.put(uuid, player);
        }
        synchronized (online) {
            online.put(uuid, player);
        }
        logger.info(name + " joined the game");
        return player;
    }

    public void removePlayer(Player player) {
        synchronized (online) {
            online.remove(player.getUniqueId());
        }
        logger.info(player.getName() + " left the game");
    }

    /**
     * Runs a command line (leading "/" optional) as the sender through the plug-in command that
     * has its first word as name or alias; false when no enabled plug-in has such a command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return callOnMainThread(() -> {
            String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
            String[] words = line.split(" ");
            String label = words[0].toLowerCase(Locale.ROOT);
            String[] args = new String[words.length - 1];
            System.arraycopy(words, 1, args, 0, args.length);
            for (Plugin plugin : pluginManager.getPlugins()) {
                if (plugin.isEnabled() && plugin instanceof JavaPlugin javaPlugin) {
                    PluginCommand command = javaPlugin.getCommand(label);
                    if (command != null) {
                        command.execute(sender, label, args);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public File getWorldContainer() {
        return root;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    /**
     * The world of that name, ignoring case, or null.
     */
    public World getWorld(String name) {
        if (name == null) {
            throw new IllegalArgumentException("World name cannot be null");
        }
        for (World world : worlds) {
            if (world.getName().equalsIgnoreCase(name)) {
                return world;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /**
     * The existing world of the creator's name, or a new one, announced with WorldLoadEvent.
     */
    public World createWorld(WorldCreator creator) {
        World existing = getWorld(creator.name());
        if (existing != null) {
            return existing;
        }
        World world = new World(this, creator);
        worlds.add(world);
        logger.info("Preparing level \"" + world.getName() + "\"");
        pluginManager.callEvent(new WorldLoadEvent(world));
        return world;
    }

    public Player getPlayer(UUID id) {
        synchronized (online) {
            return online.get(id);
        }
    }

    /**
     * The online player of that name, ignoring case, or else the one whose name starts with it and
     * is shortest.
     */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        Player best = null;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && (best == null || player.getName().length() < best.getName().length())) {
                best = player;
            }
        }
        return best;
    }

    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * The player with that id, online or not; one never seen has no name.
     */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.computeIfAbsent(id, uuid -> new Player(null, uuid, null));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    /**
     * Reads block data as written by BlockData.getAsString, e.g. "minecraft:stone" or
     * "minecraft:smooth_stone_slab[type=top]".
     */
    public BlockData createBlockData(String data) {
        String text = data.startsWith("minecraft:") ? data.substring("minecraft:".length()) : data;
        int bracket = text.indexOf('[');
        String name = bracket < 0 ? text : text.substring(0, bracket);
        String states = bracket < 0 ? "" : text.substring(bracket);
        Material material = Material.getMaterial(name.toUpperCase(Locale.ROOT));
        if (material == null || (!states.isEmpty() && !states.endsWith("]"))) {
            throw new IllegalArgumentException("Could not parse data: " + data);
        }
        return states.isEmpty() ? material.createBlockData() : new BlockData(material, states);
    }

    /**
     * Runs the job on the main thread at the start of the next tick.
     */
    void runOnMainThread(Runnable job) {
        mainThreadJobs.add(job);
    }

    private <T> T callOnMainThread(Callable<T> call) {
        try {
            if (loopThread == null || isPrimaryThread() || !running) {
                return call.call();
            }
            FutureTask<T> task = new FutureTask<>(call);
            mainThreadJobs.add(task);
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Future<?>> doTick() {
        currentTick++;
        for (Runnable job; (job = mainThreadJobs.poll()) != null; ) {
            try {
                job.run();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "A main-thread job failed", t);
            }
        }
        List<Future<?>> started = scheduler.mainThreadHeartbeat(currentTick);
        for (World world : worlds) {
            world.tick();
        }
        return started;
    }

    private void startTickLoop() {
        running = true;
        Thread loop = new Thread(() -> {
            long next = System.nanoTime();
            while (running) {
                doTick();
                next += TimeUnit.MILLISECONDS.toNanos(50);
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try {
                        TimeUnit.NANOSECONDS.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                } else {
                    next = System.nanoTime();
                }
            }
        }, "Server thread");
        loopThread = loop;
        mainThread = loop;
        loop.start();
    }

    /**
     * Console lines like "[12:00:00 INFO]: [Plot] message".
     */
    private static synchronized void setUpLogging() {
        if (loggingSet) {
            return;
        }
        loggingSet = true;
        Logger rootLogger = Logger.getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        Handler console = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    System.out.print(getFormatter().format(record));
                    System.out.flush();
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        };
        console.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ";
                StringBuilder line = new StringBuilder()
                        .append('[').append(new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis())))
                        .append(' ').append(record.getLevel().getName()).append("]: ")
                        .append(prefix).append(formatMessage(record)).append(System.lineSeparator());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(trace);
                }
                return line.toString();
            }
        });
        rootLogger.addHandler(console);
    }
}
