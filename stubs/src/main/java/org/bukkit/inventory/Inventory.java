/* Stand-in for Bukkit's Inventory: numbered slots of item stacks, with the title it is shown under. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** Fills stacks of the same item up to 64, then empty slots; what finds no room is handed back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int left = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    ItemStack s = slots[i];
                    if (pass == 0 ? s == null || !s.isSimilar(item) : s != null) continue;
                    if (s == null) {
                        s = slots[i] = item.clone();
                        s.setAmount(0);
                    }
                    int moved = Math.min(left, 64 - s.getAmount());
                    s.setAmount(s.getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(index, rest);
            }
        }
        return leftover;
    }
}
