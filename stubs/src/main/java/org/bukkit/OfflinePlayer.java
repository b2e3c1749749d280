// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A player known by id, online or not.
 */
public interface OfflinePlayer {
    UUID getUniqueId();

    /**
     * Null for an id the server has never seen with a name.
     */
    String getName();

    boolean isOnline();

    /**
     * The online player, or null.
     */
    Player getPlayer();
}
