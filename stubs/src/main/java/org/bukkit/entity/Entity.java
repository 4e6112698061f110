// Stands in for the Bukkit API: anything that stands in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    public boolean leashed;

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always reports success, unlike Bukkit, where teleport can return false.
     */
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    public boolean isLeashed() {
        return leashed;
    }
}
