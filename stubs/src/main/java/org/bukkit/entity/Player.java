// Stands in for the Bukkit API: a player, who is also a command sender.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    public Entity vehicle;
    public final Set<String> permissions = new HashSet<>();

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Only added nodes count; Bukkit also grants nodes by their defaults.
     */
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }
}
