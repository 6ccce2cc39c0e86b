/*
 * Handles the /rs command for players only; other senders are ignored. With no arguments it clears
 * the player's stored search and opens page 1 of the shop. Bedrock players get the Floodgate form
 * and others get the chest GUI. A subcommand switch covers help, balance, search, convert and
 * admin actions. Each admin action needs "rs.admin" or its own permission. Config changes are
 * saved at once, and other parts of the plugin read them back.
 */
package me.betting.reliableShard;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RSCommand implements CommandExecutor {

    private final ReliableShard plugin;

    public RSCommand(ReliableShard plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning true with no message means console senders get neither output nor a usage
        // line.
        if (!(sender instanceof Player p)) return true;

        String currencyPlural = plugin.getConfig().getString("currency-plural", "Shards");

        if (args.length == 0) {
            // Clears any stored query so the plain shop is not filtered by an earlier search.
            plugin.activeSearches.remove(p.getUniqueId());

            if (plugin.isBedrockPlayer(p.getUniqueId())) {
                BedrockForms.sendShopForm(p, null);
            } else {
                plugin.openShop(p, 1, null, false);
            }

            plugin.playSound(p, "click");
            return true;
        }

        switch (args[0].toLowerCase()) {
            // Admin lines are shown only to players holding "rs.admin" or that command's own
            // permission, the same checks the subcommands use.
            case "help" -> {
                p.sendMessage(ChatColor.DARK_AQUA + "=== ReliableShard Commands ===");
                p.sendMessage(ChatColor.AQUA + "/rs" + ChatColor.GRAY + " - Open the Shop");
                p.sendMessage(ChatColor.AQUA + "/rs balance" + ChatColor.GRAY + " - View your " + currencyPlural);
                p.sendMessage(ChatColor.AQUA + "/rs search <name>" + ChatColor.GRAY + " - Find items in shop");
                p.sendMessage(ChatColor.AQUA + "/rs convert" + ChatColor.GRAY + " - Open the conversion interface");

                if (p.hasPermission("rs.admin") || p.hasPermission("rs.sell"))
                    p.sendMessage(ChatColor.RED + "Admin: " + ChatColor.AQUA + "/rs sell <amount>" + ChatColor.GRAY + " - Add held item");
                if (p.hasPermission("rs.admin") || p.hasPermission("rs.remove"))
                    p.sendMessage(ChatColor.RED + "Admin: " + ChatColor.AQUA + "/rs remove" + ChatColor.GRAY + " - Delete items mode");
                if (p.hasPermission("rs.admin") || p.hasPermission("rs.give"))
                    p.sendMessage(ChatColor.RED + "Admin: " + ChatColor.AQUA + "/rs give <player> <amount>");
                if (p.hasPermission("rs.admin") || p.hasPermission("rs.discount"))
                    p.sendMessage(ChatColor.RED + "Admin: " + ChatColor.AQUA + "/rs discount <0-100>");
                if (p.hasPermission("rs.admin") || p.hasPermission("rs.rate"))
                    p.sendMessage(ChatColor.RED + "Admin: " + ChatColor.AQUA + "/rs rate <amount>" + ChatColor.GRAY + " - Adjust conversion rate");
                if (p.hasPermission("rs.admin") || p.hasPermission("rs.reload"))
                    p.sendMessage(ChatColor.RED + "Admin: " + ChatColor.AQUA + "/rs reload" + ChatColor.GRAY + " - Reloads plugin config");

                plugin.playSound(p, "click");
            }
            case "balance" -> {
                int balance = plugin.getDataManager().getShards(p.getUniqueId());
                p.sendMessage(plugin.getLang().getMsg("balance").replace("%balance%", plugin.formatShards(balance)));
                plugin.playSound(p, "click");
            }
            case "search" -> {
                if (args.length < 2) {
                    p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                    return true;
                }
                // Joins all arguments and cuts off the first 7 characters, "search" plus its
                // space. So "/rs search diamond sword" gives "diamond sword", and multi-word
                // queries survive.
                String query = String.join(" ", args).substring(7).trim();
                // The query is stored per player so the shop can keep the filter while it is open.
                plugin.activeSearches.put(p.getUniqueId(), query);

                if (plugin.isBedrockPlayer(p.getUniqueId())) {
                    BedrockForms.sendShopForm(p, query);
                } else {
                    plugin.openShop(p, 1, query, false);
                }

                p.sendMessage(plugin.getLang().getMsg("search-start").replace("%query%", query));
                plugin.playSound(p, "click");
            }
            case "convert" -> {
                if (plugin.isBedrockPlayer(p.getUniqueId())) {
                    BedrockForms.sendConvertForm(p);
                } else {
                    plugin.openConvertGUI(p);
                }
            }
            case "remove" -> {
                if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.remove")) {
                    p.sendMessage(plugin.getLang().getMsg("no-permission"));
                    plugin.playSound(p, "error");
                    return true;
                }
                plugin.activeSearches.remove(p.getUniqueId());
                // The final true opens the shop in remove mode, not for buying.
                plugin.openShop(p, 1, null, true);
                p.sendMessage(plugin.getLang().getMsg("remove-mode"));
                plugin.playSound(p, "click");
            }
            case "give" -> {
                if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.give")) {
                    p.sendMessage(plugin.getLang().getMsg("no-permission"));
                    plugin.playSound(p, "error");
                    return true;
                }
                if (args.length < 3) {
                    p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                    return true;
                }
                // The lookup is by name, so shards can be given to players who are offline.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                try {
                    int amount = Integer.parseInt(args[2]);
                    // The text is parsed as an int with no range check, and any parse failure goes
                    // to the not-a-number reply.
                    plugin.getDataManager().addShards(target.getUniqueId(), amount);
                    p.sendMessage(plugin.getLang().getMsg("gave-shards").replace("%amount%", plugin.formatShards(amount)).replace("%player%", args[1]));
                    plugin.playSound(p, "success");

                    // Only an online target gets a chat message and sound. The balance change
                    // applies either way.
                    if (target.isOnline()) {
                        Player tPlayer = (Player) target;
                        tPlayer.sendMessage(plugin.getLang().getMsg("received-shards").replace("%amount%", plugin.formatShards(amount)));
                        plugin.playSound(tPlayer, "success");
                    }
                } catch (NumberFormatException e) {
                    p.sendMessage(plugin.getLang().getMsg("not-a-number"));
                    plugin.playSound(p, "error");
                }
            }
            case "discount" -> {
                if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.discount")) {
                    p.sendMessage(plugin.getLang().getMsg("no-permission"));
                    plugin.playSound(p, "error");
                    return true;
                }
                if (args.length < 2) {
                    p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                    return true;
                }
                try {
                    int pct = Integer.parseInt(args[1]);
                    // Values outside 0 to 100 end the command with no reply.
                    if (pct < 0 || pct > 100) return true;
                    // Saved as a whole percent. The shop forms read "discount" each time they
                    // build prices.
                    plugin.getConfig().set("discount", pct);
                    plugin.saveConfig();
                    p.sendMessage(plugin.getLang().getMsg("discount-set").replace("%pct%", String.valueOf(pct)));
                    plugin.playSound(p, "success");
                } catch (NumberFormatException e) {
                    p.sendMessage(plugin.getLang().getMsg("not-a-number"));
                    plugin.playSound(p, "error");
                }
            }
            case "rate" -> {
                if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.rate")) {
                    p.sendMessage(plugin.getLang().getMsg("no-permission"));
                    plugin.playSound(p, "error");
                    return true;
                }
                if (args.length < 2) {
                    p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                    return true;
                }
                try {
                    int rate = Integer.parseInt(args[1]);
                    // Values not above zero return without changing the config.
                    if (rate <= 0) return true;
                    // Stored as an int. The convert form reads the same key as a double.
                    plugin.getConfig().set("conversion-rate", rate);
                    plugin.saveConfig();
                    p.sendMessage(plugin.getLang().getMsg("rate-set").replace("%rate%", plugin.formatShards(rate)));
                    plugin.playSound(p, "success");
                } catch (NumberFormatException e) {
                    p.sendMessage(plugin.getLang().getMsg("not-a-number"));
                    plugin.playSound(p, "error");
                }
            }
            case "reload" -> {
                if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.reload")) {
                    p.sendMessage(plugin.getLang().getMsg("no-permission"));
                    plugin.playSound(p, "error");
                    return true;
                }
                // The config has to be reloaded first, because loadLang reads the "language" key
                // from it.
                plugin.reloadConfig();
                plugin.getLang().loadLang();
                p.sendMessage(plugin.getLang().getMsg("reloaded"));
                plugin.playSound(p, "success");
            }
            case "sell" -> {
                if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.sell")) {
                    p.sendMessage(plugin.getLang().getMsg("no-permission"));
                    plugin.playSound(p, "error");
                    return true;
                }
                if (args.length < 2) {
                    p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                    return true;
                }

                // An empty hand reports as AIR, which is rejected before the price is parsed.
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (hand.getType() == Material.AIR) {
                    p.sendMessage(plugin.getLang().getMsg("hold-item"));
                    plugin.playSound(p, "error");
                    return true;
                }

                try {
                    int price = Integer.parseInt(args[1]);
                    // The held stack is passed as it is, and the price argument is the number
                    // stored with it.
                    plugin.getDataManager().addShopItem(hand, price);

                    p.sendMessage(plugin.getLang().getMsg("item-added").replace("%price%", plugin.formatShards(price)));
                    plugin.playSound(p, "success");
                } catch (NumberFormatException e) {
                    p.sendMessage(plugin.getLang().getMsg("not-a-number"));
                    plugin.playSound(p, "error");
                }
            }
            default -> {
                p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                plugin.playSound(p, "error");
            }
        }
        // Always returns true so Bukkit never prints the command's usage text.
        return true;
    }
}
