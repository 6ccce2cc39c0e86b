/*
 * Offers tab completions for /rs. For the first argument it lists the public subcommands plus the
 * admin ones the sender has permission for, filtered by prefix and sorted. For the second and
 * third arguments it offers online player names for "give" and single bracketed hints for the
 * value each subcommand expects. The permission checks match the ones the command handler uses.
 */
package me.betting.reliableShard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class RSTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        List<String> options = new ArrayList<>();

        if (args.length == 1) {
            options.add("help");
            options.add("balance");
            options.add("search");
            options.add("convert");

            if (sender.hasPermission("rs.admin") || sender.hasPermission("rs.sell")) options.add("sell");
            if (sender.hasPermission("rs.admin") || sender.hasPermission("rs.give")) options.add("give");
            if (sender.hasPermission("rs.admin") || sender.hasPermission("rs.discount")) options.add("discount");
            if (sender.hasPermission("rs.admin") || sender.hasPermission("rs.remove")) options.add("remove");
            if (sender.hasPermission("rs.admin") || sender.hasPermission("rs.reload")) options.add("reload");
            if (sender.hasPermission("rs.admin") || sender.hasPermission("rs.rate")) options.add("rate");

            // Keeps only the options that start with what has been typed, ignoring case. Typing
            // "re" gives "reload" and "remove".
            StringUtil.copyPartialMatches(args[0], options, completions);
            Collections.sort(completions);
            return completions;

        } else if (args.length == 2) {

            if (args[0].equalsIgnoreCase("give") && (sender.hasPermission("rs.admin") || sender.hasPermission("rs.give"))) {
                // Player names are prefix-filtered but not sorted, so they keep the server's
                // online order.
                for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
                StringUtil.copyPartialMatches(args[1], options, completions);
                return completions;
            }
            if (args[0].equalsIgnoreCase("sell") && (sender.hasPermission("rs.admin") || sender.hasPermission("rs.sell"))) {
                // A single hint is returned whatever has been typed, so it always shows as the
                // suggestion.
                return Collections.singletonList("[AMOUNT]");
            }
            if (args[0].equalsIgnoreCase("discount") && (sender.hasPermission("rs.admin") || sender.hasPermission("rs.discount"))) {
                return Collections.singletonList("[PERCENTAGE]");
            }
            if (args[0].equalsIgnoreCase("rate") && (sender.hasPermission("rs.admin") || sender.hasPermission("rs.rate"))) {
                return Collections.singletonList("[NEW_RATE_COST]");
            }

            if (args[0].equalsIgnoreCase("search")) {
                return Collections.singletonList("[ITEM_NAME]");
            }

        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("give") && (sender.hasPermission("rs.admin") || sender.hasPermission("rs.give"))) {
                return Collections.singletonList("[AMOUNT]");
            }
        }

        // An empty list, not null, so Bukkit does not fall back to suggesting player names.
        return new ArrayList<>();
    }
}
