/* Stand-in for Floodgate's API: a Bedrock player is one who joined the stand-in server through Floodgate. */
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID id) {
        return getPlayer(id) != null;
    }

    /** Null for a Java player. */
    public FloodgatePlayer getPlayer(UUID id) {
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.bedrock && p.getUniqueId().equals(id)) return new FloodgatePlayer(p);
        return null;
    }
}
