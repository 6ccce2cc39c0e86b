/* Stand-in for Bukkit's Item: an item stack lying in the world. */
package org.bukkit.entity;

public interface Item {
}
