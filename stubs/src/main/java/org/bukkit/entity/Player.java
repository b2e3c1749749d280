// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * A stand-in player. Messages sent to it are kept in getMessages() and printed to the console.
 * It holds a permission if it was given it with addPermission, or else by the default declared in
 * a plugin.yml (an undeclared permission belongs to operators).
 */
public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private volatile boolean op;

    public Player(String name, UUID uniqueId, Location location) {
        super(uniqueId, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        Server server = Bukkit.getServer();
        return server != null && server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getLogger().info("[to " + name + "] " + message.replaceAll("\u00A7.", ""));
    }

    /**
     * Every message sent to this player, oldest first; tests may clear it.
     */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || Bukkit.getPluginManager().hasDefaultPermission(permission, op);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Particles exist only on the player's screen, so nothing is kept.
     */
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public String toString() {
        return "Player{name=" + name + "}";
    }
}
