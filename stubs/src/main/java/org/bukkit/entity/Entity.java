// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Something with an id and a place in a world.
 */
public class Entity {
    private final UUID uniqueId;
    private volatile Location location;

    public Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        Location current = location;
        return current == null ? null : current.getWorld();
    }

    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }
}
