/*
 * Static facade over the running plugin's shard balance and formatter; every call goes through
 * ReliableShard.getInstance(), so it throws NullPointerException before onEnable has run.
 */
package me.betting.reliableShard;

import java.util.UUID;

public class ReliableShardAPI {
    public static int getBalance(UUID uuid) {
        return ReliableShard.getInstance().getDataManager().getShards(uuid);
    }
    public static void addBalance(UUID uuid, int amount) {
        ReliableShard.getInstance().getDataManager().addShards(uuid, amount);
    }
    public static void removeBalance(UUID uuid, int amount) {
        ReliableShard.getInstance().getDataManager().removeShards(uuid, amount);
    }
    public static String formatCurrency(int amount) {
        return ReliableShard.getInstance().formatShards(amount);
    }
}
