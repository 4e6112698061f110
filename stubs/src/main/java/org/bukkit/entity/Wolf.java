// Stands in for the Bukkit API.
package org.bukkit.entity;

public class Wolf extends Tameable {
    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
