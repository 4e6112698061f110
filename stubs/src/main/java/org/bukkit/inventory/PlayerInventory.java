// Stands in for the Bukkit API.
package org.bukkit.inventory;

public class PlayerInventory {
    /** Null while the hand is empty. */
    public ItemStack mainHand;

    public ItemStack getItemInMainHand() {
        return mainHand;
    }
}
