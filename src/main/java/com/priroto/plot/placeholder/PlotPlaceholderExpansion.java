/*
 * Answers PlaceholderAPI requests about the plot a player is standing on, how many plots they own,
 * and their plot limit taken from the plugin config. The constructor caches the plugin's plot
 * manager, so that manager must already exist when the expansion is built. The identifier, author,
 * version, every accepted parameter and every fixed reply come from the imported decoder helpers
 * and are decoded afresh on each call.
 */
package com.priroto.plot.placeholder;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.managers.PlotManager;
import com.priroto.plot.model.Plot;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

import static app.strings2.AltStringDecoder.decryptAes;
import static app.strings2.AltStringDecoder.toStringAndWipe;
import static app.strings2.AltStringDecoder.unscrambleFirst;
import static app.strings2.AltStringDecoder.unscrambleSecond;

public class PlotPlaceholderExpansion extends PlaceholderExpansion {
    private PlotPlugin plugin;
    private PlotManager plotManager;

    public PlotPlaceholderExpansion(PlotPlugin plugin) {
        this.plugin = plugin;
        this.plotManager = plugin.getPlotManager();
    }

    @Override
    @NonNull
    public String getIdentifier() {
        return toStringAndWipe(unscrambleFirst(4));
    }

    @Override
    @NonNull
    public String getAuthor() {
        return toStringAndWipe(decryptAes(0));
    }

    @Override
    @NonNull
    public String getVersion() {
        return toStringAndWipe(unscrambleSecond(0));
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NonNull String params) {
        Player onlinePlayer = player == null ? null : player.getPlayer();
        // Location-based answers need a live player, so offline players, and requests with no
        // player, always get one fixed reply.
        if (onlinePlayer == null) {
            return toStringAndWipe(unscrambleFirst(2));
        }

        // This parameter and the next both look up the plot at the player's location. No plot
        // gives one fixed reply, an unowned plot gives another, and an owned plot gives its name
        // here or its id below.
        if (params.equalsIgnoreCase(toStringAndWipe(decryptAes(3)))) {
            Plot plot = plotManager.getPlotAt(onlinePlayer.getLocation());
            if (plot == null) {
                return toStringAndWipe(unscrambleSecond(4));
            }
            return plot.hasOwner() ? plot.getName() : toStringAndWipe(unscrambleFirst(3));
        }

        if (params.equalsIgnoreCase(toStringAndWipe(decryptAes(5)))) {
            Plot plot = plotManager.getPlotAt(onlinePlayer.getLocation());
            if (plot == null) {
                return toStringAndWipe(unscrambleSecond(1));
            }
            return plot.hasOwner() ? plot.getId().toString() : toStringAndWipe(unscrambleFirst(0));
        }

        if (params.equalsIgnoreCase(toStringAndWipe(decryptAes(2)))) {
            // Counts the plots listed under the player's UUID and returns the size as decimal
            // text, so a player owning nothing gets "0".
            return String.valueOf(plotManager.getPlotsByOwner(player.getUniqueId()).size());
        }

        if (params.equalsIgnoreCase(toStringAndWipe(unscrambleSecond(2)))) {
            // When this config flag is on, a base limit is read and then replaced, not added to,
            // by a second value for players holding a permission. For example, base 2 and
            // permission value 5 give "5" to a permitted player and "2" to others. Bukkit's getInt
            // returns 0 for a missing key.
            if (plugin.getConfig().getBoolean(toStringAndWipe(unscrambleFirst(5)))) {
                int limit = plugin.getConfig().getInt(toStringAndWipe(decryptAes(1)));
                if (onlinePlayer.hasPermission(toStringAndWipe(unscrambleSecond(3)))) {
                    limit = plugin.getConfig().getInt(toStringAndWipe(unscrambleFirst(1)));
                }
                return String.valueOf(limit);
            }
            // With the flag off, a third config value is the answer for everyone.
            return String.valueOf(plugin.getConfig().getInt(toStringAndWipe(decryptAes(4))));
        }
        // Null tells PlaceholderAPI the parameter is unknown, so the placeholder text stays
        // unreplaced.
        return null;
    }
}
