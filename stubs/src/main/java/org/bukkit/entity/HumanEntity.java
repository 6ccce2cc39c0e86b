/* Stand-in for Bukkit's HumanEntity: the one who clicks an inventory. */
package org.bukkit.entity;

public interface HumanEntity {
}
