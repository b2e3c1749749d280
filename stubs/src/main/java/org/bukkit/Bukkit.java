// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the one running server.
 */
public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    /**
     * Unlike Bukkit, whose public setServer throws UnsupportedOperationException on a second
     * server and never clears it, this stub throws IllegalStateException and accepts null to
     * clear.
     */
    static void setServer(Server newServer) {
        if (newServer != null && server != null) {
            throw new IllegalStateException("A server is already running; shut it down first");
        }
        server = newServer;
    }

    /**
     * The running server, or null.
     */
    public static Server getServer() {
        return server;
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static PluginManager getPluginManager() {
        return running().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return running().getScheduler();
    }

    public static ServicesManager getServicesManager() {
        return running().getServicesManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return running().getConsoleSender();
    }

    public static String getVersion() {
        return running().getVersion();
    }

    public static String getBukkitVersion() {
        return running().getBukkitVersion();
    }

    public static World getWorld(String name) {
        return running().getWorld(name);
    }

    public static List<World> getWorlds() {
        return running().getWorlds();
    }

    public static World createWorld(WorldCreator creator) {
        return running().createWorld(creator);
    }

    public static Player getPlayer(UUID id) {
        return running().getPlayer(id);
    }

    public static Player getPlayer(String name) {
        return running().getPlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return running().getOfflinePlayer(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return running().getOnlinePlayers();
    }

    public static BlockData createBlockData(String data) {
        return running().createBlockData(data);
    }

    /**
     * A call made with no server running throws IllegalStateException here; Bukkit simply
     * dereferences its null server.
     */
    private static Server running() {
        Server current = server;
        if (current == null) {
            throw new IllegalStateException("No server is running");
        }
        return current;
    }
}
