/*
 * On each player move, looks up the world named in the config. When a player in that world is
 * below Y 0, it sends a red warning and searches for ground at Y 64, stepping along x from the
 * player's position. The player is teleported one block above the last probed block only when
 * fewer than ten probes were used.
 */
package com.priroto.plot.listeners;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.utils.SchedulerUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import app.crypto3.CipherStringDecoder;

public class VoidFallListener implements Listener {

    private final PlotPlugin plugin;

    public VoidFallListener(PlotPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event)
    {
        Player player = event.getPlayer();
        // The config read and the world lookup run again on every move event.
        World plotWorld=Bukkit.getWorld(plugin.getConfig().getString(CipherStringDecoder.asString(CipherStringDecoder.decodeMix(0))));
        // If the configured world does not exist, plotWorld is null, equals returns false and the
        // player is left alone.
        if (player.getLocation().getY() < 0 && player.getWorld().equals(plotWorld))
        {
            player.sendMessage(ChatColor.RED + CipherStringDecoder.asString(CipherStringDecoder.decodeXor(0)));

            teleportToSafeLocation(player, plotWorld);
        }
    }

    /**
     * Teleports the player to a safe location above the void
     */
    private void teleportToSafeLocation(Player player, World plotWorld) {
        if (plotWorld == null) {
            return;
        }
        double x = player.getLocation().getX();
        double z = player.getLocation().getZ();
        int attempts = 0;
        Location safeLoc;

        do {
            // safeLoc is built before x advances, so after the loop it holds the last block
            // probed. If the very first probe is solid, attempts is 1 and the target is x, 65, z.
            safeLoc = new Location(plotWorld, x, 64, z);
            x += 1; // Try next X coordinate
            attempts++;
        } while (plotWorld.getBlockAt(safeLoc).getType() == Material.AIR && attempts < (CipherStringDecoder.asString(CipherStringDecoder.decodeRc4(0)).length() ^ 0));

        // Teleports only when fewer than 10 probes were used, onto the probed block rather than
        // into it.
        if (attempts < 10) {
            SchedulerUtil.teleportAsync(plugin, player, new Location(plotWorld, safeLoc.getX(), safeLoc.getY() + 1, safeLoc.getZ()), null);
        }
    }
}
