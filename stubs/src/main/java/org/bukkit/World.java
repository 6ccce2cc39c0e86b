/* Stand-in for Bukkit's World: the stand-in server has no world, so what drops at a player's feet is told to that player. */
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Player player;

    public World(Player player) {
        this.player = player;
    }

    /** Drops of the same item in a row are told as one line, as items lying together merge. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        List<String> out = Bukkit.getServer().out;
        String line = player.getName() + ": dropped " + item.getType() + " x";
        int last = out.size() - 1;
        int before = last >= 0 && out.get(last).startsWith(line) ? Integer.parseInt(out.remove(last).substring(line.length())) : 0;
        out.add(line + (before + item.getAmount()));
        return new Item() { };
    }
}
