/*
 * Stand-in for Bukkit's Player, played by the stand-in server's console: what the player is sent goes to the
 * server's output, led by the player's name.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.geysermc.cumulus.form.Form;

public class Player implements CommandSender, OfflinePlayer, HumanEntity {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    public boolean op;
    public boolean bedrock;
    public final Set<String> permissions = new HashSet<>();
    /** The open inventory, null when none is. */
    public InventoryView view;
    /** The Bedrock form waiting for an answer, null when none is. */
    public Form form;

    public Player(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    /** The id an offline-mode server gives a name. */
    public static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    /** The stand-in server's output, each line led by the player's name. */
    public void tell(String text) {
        for (String line : text.split("\n")) Bukkit.getServer().out.add(name + ": " + line);
    }

    public void sendMessage(String message) {
        tell(ChatColor.stripColor(message));
    }

    /** An op has every node, others the nodes given. */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public Location getLocation() {
        return new Location();
    }

    public World getWorld() {
        return new World(this);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        tell("sound " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
    }

    public void openInventory(Inventory top) {
        view = new InventoryView(top, inventory);
    }

    public void closeInventory() {
        view = null;
    }
}
