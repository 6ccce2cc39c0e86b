/*
 * Stand-in for Bukkit's InventoryClickEvent. Raw slots below the open inventory's size are in it, the ones above
 * are in the player's own.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final InventoryView view;
    private final HumanEntity who;
    private final int rawSlot;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, boolean shift) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
        this.shift = shift;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isShiftClick() {
        return shift;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public Inventory getClickedInventory() {
        return rawSlot < getInventory().getSize() ? getInventory() : view.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        int size = getInventory().getSize();
        // Raw slot size maps to player slot 0 here, unlike Bukkit, where storage slots 9 to 35
        // come first below the top inventory and the hotbar comes last.
        return getClickedInventory().getItem(rawSlot < size ? rawSlot : rawSlot - size);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
