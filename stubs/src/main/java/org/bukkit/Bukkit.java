/* Stand-in for Bukkit's static gateway to the running (stand-in) server. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    static void setServer(Server running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }

    /** The online player with that id, else an offline one. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return new Player(null, id);
    }

    /** The online player of that name, else an offline one with the id that name gets on joining. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = server.players.get(name);
        return online != null ? online : new Player(name, Player.idOf(name));
    }
}
