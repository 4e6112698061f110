// Stands in for the Bukkit API.
package org.bukkit.entity;

public class Nautilus extends Tameable {
}
