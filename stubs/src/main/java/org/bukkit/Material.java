// Stands in for the Bukkit API: the materials that WolfSummon names, and STONE for building a world.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, WATER, STICK, BONE, WHEAT, CARROT, COOKED_COD, FEATHER, SNOWBALL, GHAST_TEAR, PUFFERFISH,
    NAUTILUS_SHELL;

    /** The material of that name in any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
