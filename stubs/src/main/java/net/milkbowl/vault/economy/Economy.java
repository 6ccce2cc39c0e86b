/* Stand-in for Vault's Economy: each player's money, kept in memory by the stand-in server. */
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> money = new HashMap<>();

    public double getBalance(OfflinePlayer player) {
        return money.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void withdrawPlayer(OfflinePlayer player, double amount) {
        money.put(player.getUniqueId(), getBalance(player) - amount);
    }
}
