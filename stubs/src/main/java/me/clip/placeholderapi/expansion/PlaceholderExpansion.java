// Stand-in for the PlaceholderAPI API, not the real thing: only what the plug-in calls.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Answers %identifier_params% placeholders. register keeps the expansion by its identifier, where
 * PlaceholderAPI would keep it, for code outside the plug-in to reach.
 */
public abstract class PlaceholderExpansion {
    private static final Map<String, PlaceholderExpansion> REGISTERED = new ConcurrentHashMap<>();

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
        REGISTERED.put(getIdentifier(), this);
        return true;
    }

    /**
     * The expansion registered under the identifier, or null.
     */
    public static PlaceholderExpansion getExpansion(String identifier) {
        return REGISTERED.get(identifier);
    }
}
