/*
 * Stand-in for Bukkit's ItemStack: a type, an amount and a display name and lore. getItemMeta hands out a copy and
 * setItemMeta stores one; a configuration saves it as the map of serialize().
 */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** The same item whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Always writes the amount and keeps name and lore as top-level keys, unlike Bukkit, whose map
     * leaves out an amount of 1 and nests such data under a meta entry.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) map.put("name", meta.getDisplayName());
        if (meta != null && meta.hasLore()) map.put("lore", meta.getLore());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.containsKey("name") || map.containsKey("lore")) {
            ItemMeta meta = new ItemMeta();
            if (map.containsKey("name")) meta.setDisplayName((String) map.get("name"));
            meta.setLore((List<String>) map.get("lore"));
            item.setItemMeta(meta);
        }
        return item;
    }
}
