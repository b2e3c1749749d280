// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * A creature or a player.
 */
public class LivingEntity extends Entity {
    public LivingEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }
}
