// Stands in for the Bukkit API.
package org.bukkit.entity;

public class Horse extends Tameable {
}
