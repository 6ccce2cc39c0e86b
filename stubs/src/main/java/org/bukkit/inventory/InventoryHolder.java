/* Stand-in for Bukkit's InventoryHolder: the owner the plugin hands to createInventory (always null there). */
package org.bukkit.inventory;

public interface InventoryHolder {
}
