// Stands in for the Bukkit API: its owner is kept by WolfSummon, not by the entity.
package org.bukkit.entity;

public class HappyGhast extends Entity {
}
