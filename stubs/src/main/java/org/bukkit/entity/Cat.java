// Stands in for the Bukkit API.
package org.bukkit.entity;

public class Cat extends Tameable {
    public boolean isSitting() {
        return sitting;
    }
}
