/* Stand-in for Bukkit's PlayerInventory: 36 slots, slot 0 being the main hand. */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, "");
    }

    public ItemStack getItemInMainHand() {
        return getItem(0) == null ? new ItemStack(Material.AIR, 0) : getItem(0);
    }
}
