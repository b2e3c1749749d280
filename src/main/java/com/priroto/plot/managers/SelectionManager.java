/*
 * Keeps each player's two wand corners in separate maps keyed by UUID. A selection counts only
 * once both corners are set, and its size is the inclusive block count of the box between them.
 */
package com.priroto.plot.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The two corners each player has marked with the selection wand.
 */
public class SelectionManager {
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    public void setPos1(Player player, Location location) { pos1.put(player.getUniqueId(), location); }
    public void setPos2(Player player, Location location) { pos2.put(player.getUniqueId(), location); }
    public Location getPos1(Player player) { return pos1.get(player.getUniqueId()); }
    public Location getPos2(Player player) { return pos2.get(player.getUniqueId()); }

    public boolean hasSelection(Player player) {
        return getPos1(player) != null && getPos2(player) != null;
    }

    /** Blocks in the box spanned by both corners, 0 without a full selection. */
    public int getSelectionSize(Player player) {
        if (!hasSelection(player)) return 0;
        Location a = getPos1(player);
        Location b = getPos2(player);
        // Corners (0,60,0) and (2,61,4) give 3 * 2 * 5 = 30. The +1 makes each span inclusive, so
        // two equal corners give 1.
        return (Math.abs(a.getBlockX() - b.getBlockX()) + 1)
                * (Math.abs(a.getBlockY() - b.getBlockY()) + 1)
                * (Math.abs(a.getBlockZ() - b.getBlockZ()) + 1);
    }
}
