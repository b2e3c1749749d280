// Stand-in for the PlaceholderAPI API, not the real thing: only what the plug-in calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Answers %identifier_params% placeholders. There is no PlaceholderAPI here: register only
 * records that it was called.
 */
public abstract class PlaceholderExpansion {
    private boolean registered;

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * True keeps the expansion across a PlaceholderAPI reload.
     */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /**
     * Hands online players to onPlaceholderRequest; null means the parameter is unknown.
     */
    public String onRequest(OfflinePlayer player, String params) {
        Player online = player == null ? null : player.getPlayer();
        return online == null ? null : onPlaceholderRequest(online, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        if (!canRegister()) {
            return false;
        }
        registered = true;
        return true;
    }

    public boolean isRegistered() {
        return registered;
    }
}
