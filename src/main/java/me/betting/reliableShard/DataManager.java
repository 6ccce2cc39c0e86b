package me.betting.reliableShard;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps data.yml in the data folder: the shop under shop.<key>.item and shop.<key>.price, and each player's shards
 * under balances.<uuid>. Changes stay in memory until saveData writes the file.
 */
public class DataManager {
    private final ReliableShard plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    public DataManager(ReliableShard plugin) {
        this.plugin = plugin;
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public FileConfiguration getDataConfig() { return dataConfig; }

    public int getShards(UUID uuid) {
        return dataConfig.getInt("balances." + uuid, 0);
    }

    public void addShards(UUID uuid, int amount) {
        dataConfig.set("balances." + uuid, getShards(uuid) + amount);
    }

    public void removeShards(UUID uuid, int amount) {
        addShards(uuid, -amount);
    }

    /** Stores a copy of the item under the first free numeric key. */
    public void addShopItem(ItemStack item, int price) {
        int key = 0;
        while (dataConfig.contains("shop." + key)) key++;
        dataConfig.set("shop." + key + ".item", item.clone());
        dataConfig.set("shop." + key + ".price", price);
    }

    public void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
}
