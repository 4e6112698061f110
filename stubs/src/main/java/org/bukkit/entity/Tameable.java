// Stands in for the Bukkit API: an animal that a player can own.
package org.bukkit.entity;

import java.util.UUID;

public class Tameable extends Entity {
    /** The owning player's id, null while untamed. */
    public UUID owner;
    public boolean sitting;

    public boolean isTamed() {
        return owner != null;
    }

    public UUID getOwnerUniqueId() {
        return owner;
    }
}
