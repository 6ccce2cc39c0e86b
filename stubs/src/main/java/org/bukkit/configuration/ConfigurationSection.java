/*
 * Stand-in for Bukkit's ConfigurationSection: nested maps addressed by dotted paths. A path absent here is read
 * from the defaults, if any, before the caller's fallback.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {
    protected final Map<Object, Object> map;
    private ConfigurationSection defaults;

    @SuppressWarnings("unchecked")
    public ConfigurationSection(Map<?, ?> map) {
        this.map = (Map<Object, Object>) map;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> m ? m.get(key) : null;
        return node == null && defaults != null ? defaults.get(path) : node;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** Sets the value at the path, making the sections on the way; null removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                node.put(keys[i], new LinkedHashMap<>());
            }
            node = (Map<Object, Object>) node.get(keys[i]);
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    public ConfigurationSection createSection(String path) {
        Map<Object, Object> section = new LinkedHashMap<>();
        set(path, section);
        return new ConfigurationSection(section);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection(m) : null;
    }

    /** The keys of this section in file order; deep keys are not offered. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : map.keySet()) keys.add(String.valueOf(key));
        return keys;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    /** An ItemStack that was set, or one loaded back from its saved map. */
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof ItemStack item ? item : value instanceof Map<?, ?> m ? ItemStack.deserialize(m) : null;
    }
}
