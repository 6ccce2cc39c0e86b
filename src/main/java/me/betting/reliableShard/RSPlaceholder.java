/*
 * Registers a PlaceholderAPI expansion under "reliableshard" that shows a player's shard balance.
 * "%reliableshard_balance%" gives the formatted value and "%reliableshard_balance_raw%" gives the
 * plain integer.
 */
package me.betting.reliableShard;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class RSPlaceholder extends PlaceholderExpansion {
    private final ReliableShard plugin;

    public RSPlaceholder(ReliableShard plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "reliableshard";
    }

    @Override
    public @NotNull String getAuthor() {
        return "YourName";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";

        // The balance is looked up before the parameter is checked, so it is read even for
        // parameters that return null.
        int balance = plugin.getDataManager().getShards(player.getUniqueId());

        if (params.equalsIgnoreCase("balance")) {
            return plugin.formatShards(balance);
        }

        if (params.equalsIgnoreCase("balance_raw")) {
            return String.valueOf(balance);
        }

        // Null tells PlaceholderAPI that the parameter is not one this expansion handles.
        return null;
    }
}
