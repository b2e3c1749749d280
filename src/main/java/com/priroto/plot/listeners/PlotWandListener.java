/*
 * Turns a specially named stick into a selection wand for players standing in a plot they may
 * build in. A left click on a block stores the first corner and a right click stores the second,
 * both through the shared SelectionManager. After a right click the listener reports the block
 * count and, once the manager reports a selection, calls showSelection. showSelection keeps one
 * repeating particle task per player in selectionTasks and replaces it on each call. Each task
 * ends itself when the player goes offline or the selection disappears, and cancelSelectionTask
 * stops and forgets all of them at once.
 */
package com.priroto.plot.listeners;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.managers.SelectionManager;
import com.priroto.plot.model.Plot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import app.strings.primary2.StringDecryptor;
import app.strings24.SmallStringTable;

public class PlotWandListener implements Listener {

    private final PlotPlugin plugin;
    private final SelectionManager selectionManager;
    /**
     * Keyed by player UUID. An entry is replaced by the next showSelection call and removed only
     * by cancelSelectionTask, so it may still point at a task that has already cancelled itself.
     */
    private final Map<UUID, BukkitTask> selectionTasks = new HashMap<>();

    public PlotWandListener(PlotPlugin plugin, SelectionManager selectionManager) {
        this.plugin = plugin;
        this.selectionManager = selectionManager;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || item.getType() != Material.STICK) {
            return;
        }

        // A plain stick with no display name passes through untouched; only a named stick whose
        // name differs is blocked below.
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return;
        }

        String itemName = item.getItemMeta().getDisplayName();
        // The name must match exactly, gold colour code included; a stick with any other name gets
        // an error message and its interaction is cancelled.
        if (!itemName.equals(ChatColor.GOLD + StringDecryptor.asString(StringDecryptor.decodeRc4(2)))) {
            player.sendMessage(ChatColor.RED + StringDecryptor.asString(StringDecryptor.decodeAesBlock(1)));
            event.setCancelled(true);
            return;
        }

        // Check if player is in a plot and has permission
        Plot plot = plugin.getPlotManager().getPlotAt(player.getLocation());
        // Outside a plot, or without build rights there, the wand returns without cancelling, so
        // the click behaves as it would with an ordinary stick.
        if (plot == null || !plot.canBuild(player.getUniqueId())) {
            return;
        }

        Action action = event.getAction();

        if (action == Action.LEFT_CLICK_BLOCK) {
            // Cancelling keeps the left click from damaging or breaking the block used as a
            // corner; getClickedBlock is non-null for block actions.
            event.setCancelled(true);
            selectionManager.setPos1(player, event.getClickedBlock().getLocation());
            player.sendMessage(ChatColor.GREEN + StringDecryptor.asString(StringDecryptor.decodeAesBlock(2)) + event.getClickedBlock().getX() + StringDecryptor.asString(StringDecryptor.decodeAesSecondary(1)) + event.getClickedBlock().getY() + StringDecryptor.asString(StringDecryptor.decodeXorPrimary(3)) + event.getClickedBlock().getZ());
        } else if (action == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            selectionManager.setPos2(player, event.getClickedBlock().getLocation());
            player.sendMessage(ChatColor.GREEN + StringDecryptor.asString(StringDecryptor.decodeRc4(0)) + event.getClickedBlock().getX() + StringDecryptor.asString(StringDecryptor.decodeAesBlock(0)) + event.getClickedBlock().getY() + StringDecryptor.asString(StringDecryptor.decodeAesSecondary(2)) + event.getClickedBlock().getZ());

            // Setting only the second corner still reports its coordinates and the count; the
            // outline starts only when the manager reports a selection.
            if (selectionManager.hasSelection(player)) {
                showSelection(player);
            }

            // Show block count
            int blockCount = selectionManager.getSelectionSize(player);
            player.sendMessage(ChatColor.GRAY + StringDecryptor.asString(StringDecryptor.decodeXorPrimary(0)) + blockCount + StringDecryptor.asString(StringDecryptor.decodeRc4(1)));
        }
    }

    /**
     * Shows the current selection visually
     */
    public void showSelection(Player player) {
        if (!selectionManager.hasSelection(player)) {
            return;
        }

        // Cancel this player's previous selection task; other players' outlines keep running.
        BukkitTask selectionTask = selectionTasks.get(player.getUniqueId());
        if (selectionTask != null) {
            selectionTask.cancel();
        }

        Location pos1 = selectionManager.getPos1(player);
        Location pos2 = selectionManager.getPos2(player);

        // Corners are normalized so the loops below run upward whatever order they were clicked
        // in: pos1 x 10 and pos2 x 4 give minX 4 and maxX 10, which is seven columns.
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

        // The task repeats every 20 ticks off the main thread, starting at once, and is stored so
        // the next call for this player can cancel it.
        selectionTasks.put(player.getUniqueId(), new BukkitRunnable() {
            @Override
            public void run() {
                // This is checked on every run, because the task outlives the call that scheduled
                // it.
                if (!player.isOnline() || !selectionManager.hasSelection(player)) {
                    this.cancel();
                    return;
                }

                // Show particles along the selection's edges
                for (int x = minX; x <= maxX; x++) {
                    for (int y = minY; y <= maxY; y++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            // Only show edges
                            boolean isEdge = (x == minX || x == maxX ? 1 : 0) +
                                           (y == minY || y == maxY ? 1 : 0) +
                                           ((z != minZ && z != maxZ
                                                   ? SmallStringTable.asString(SmallStringTable.decodeAes(0)).length() ^ 2
                                                   : SmallStringTable.asString(SmallStringTable.decodeXor(0)).length() ^ 9) != 0 ? 1 : 0) >= 2;

                            // isEdge adds three one-or-zero terms and needs at least two. The
                            // first is set when x sits on minX or maxX, and the second when y sits
                            // on a y bound. The third compares a value built from a decoded table
                            // string with zero, and which string is used depends on whether z sits
                            // on a z bound.
                            if (isEdge) {
                                // The half-block offsets put the particle at the block's centre,
                                // so block 4, 60, -3 becomes 4.5, 60.5, -2.5.
                                Location loc = new Location(player.getWorld(), x + 0.5, y + 0.5, z + 0.5);
                                // The particle is spawned through the player, so only that player
                                // sees the outline: one particle, no spread and zero extra data.
                                player.spawnParticle(Particle.GLOW_SQUID_INK, loc, 1, 0, 0, 0, 0);
                            }
                        }
                    }
                }
            }
        }.runTaskTimerAsynchronously(plugin, 0L, 20L)); // Every second
    }

    /**
     * Clearing the tasks lets a later showSelection start without cancelling a stale task.
     */
    public void cancelSelectionTask() {
        // This cancels the outline tasks of all players, not just one, and then empties the map.
        selectionTasks.values().forEach(BukkitTask::cancel);
        selectionTasks.clear();
    }


}
