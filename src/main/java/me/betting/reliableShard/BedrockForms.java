/*
 * Builds Floodgate forms for Bedrock players: a shop list, a purchase form for one shop entry, and
 * a form for converting economy money into the plugin currency. Shop entries come from the "shop"
 * section of the data config, and prices are cut by the configured "discount" percent. Each form
 * ends with a result handler that runs when the player submits. The shop list's handler opens the
 * purchase form for the chosen entry. Every send method returns without doing anything when the
 * player is not known to Floodgate.
 */
package me.betting.reliableShard;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

public class BedrockForms {
    /**
     * Read once when the class is first used, so the plugin instance must already exist by the
     * time any form is sent.
     */
    private static final ReliableShard plugin = ReliableShard.getInstance();

    /**
     * Lists every shop entry that has a stored item and matches the search as one button. A null
     * query shows all entries.
     */
    public static void sendShopForm(Player p, String searchQuery) {
        FloodgatePlayer fPlayer = FloodgateApi.getInstance().getPlayer(p.getUniqueId());
        if (fPlayer == null) return;

        FileConfiguration data = plugin.getDataManager().getDataConfig();
        // With no "shop" section the player gets no form and no message.
        if (!data.contains("shop")) return;

        String currencyName = plugin.getConfig().getString("currency-plural", "Shards");

        SimpleForm.Builder form = SimpleForm.builder()
                .title(currencyName + " Shop");

        List<String> keys = new ArrayList<>(data.getConfigurationSection("shop").getKeys(false));
        // Holds the keys in the same order their buttons were added, so a clicked button index
        // maps straight back to its shop key.
        List<String> validKeys = new ArrayList<>();
        int discount = plugin.getConfig().getInt("discount", 0);

        for (String key : keys) {
            ItemStack item = data.getItemStack("shop." + key + ".item");
            if (item == null) continue;

            // A custom display name has its colour codes stripped. Otherwise the material name is
            // used with underscores turned into spaces, e.g. DIAMOND_SWORD becomes "DIAMOND
            // SWORD".
            String itemName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ?
                    ChatColor.stripColor(item.getItemMeta().getDisplayName()) :
                    item.getType().toString().replace("_", " ");

            // The match is a case-insensitive substring test, so "sword" matches "DIAMOND SWORD".
            if (searchQuery != null && !itemName.toLowerCase().contains(searchQuery.toLowerCase())) {
                continue;
            }

            int price = data.getInt("shop." + key + ".price");
            // Integer maths rounds the discount down: price 250 at 10% gives 250 - 2500/100 = 225,
            // and price 15 at 10% gives 15 - 150/100 = 14.
            int finalPrice = price - ((price * discount) / 100);

            validKeys.add(key);

            form.button(itemName + "\n" + plugin.formatShards(finalPrice) + " " + currencyName);
        }

        form.validResultHandler(response -> {
            int clickedId = response.clickedButtonId();
            // Checks the index against the kept keys before using it, so a button index with no
            // matching key does nothing.
            if (clickedId >= 0 && clickedId < validKeys.size()) {
                String selectedKey = validKeys.get(clickedId);
                sendPurchaseForm(p, selectedKey);
            }
        });

        fPlayer.sendForm(form.build());
    }

    /**
     * Reads the item and price again from the data config, so the price uses the discount in force
     * when the purchase form opens. If the entry has been deleted since, nothing is sent.
     */
    private static void sendPurchaseForm(Player p, String shopKey) {
        FloodgatePlayer fPlayer = FloodgateApi.getInstance().getPlayer(p.getUniqueId());
        if (fPlayer == null) return;

        FileConfiguration data = plugin.getDataManager().getDataConfig();
        ItemStack item = data.getItemStack("shop." + shopKey + ".item");
        if (item == null) return;

        int price = data.getInt("shop." + shopKey + ".price");
        int discount = plugin.getConfig().getInt("discount", 0);
        int finalPrice = price - ((price * discount) / 100);

        String itemName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ?
                ChatColor.stripColor(item.getItemMeta().getDisplayName()) :
                item.getType().toString().replace("_", " ");

        CustomForm.Builder form = CustomForm.builder()
                .title("Purchase Item");

        form.label("Item: " + itemName + "\nPrice Per Item: " + plugin.formatShards(finalPrice));
        // Lets the player choose from 1 to 2304 items in steps of 1, starting at 1.
        form.slider("Select Amount", 1.0f, 2304.0f, 1.0f, 1.0f);

        form.validResultHandler(response -> {
            // Component 0 is the label and component 1 is the slider.
            float sliderValue = response.asSlider(1);
            if (!(sliderValue >= 1.0f && sliderValue <= 2304.0f)) {
                p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                plugin.playSound(p, "error");
                return;
            }
            int amount = (int) sliderValue;
            // Multiplies as a long so a large order cannot wrap around. For example, 2304 at
            // 1,000,000 each is 2,304,000,000, which is above Integer.MAX_VALUE and so takes the
            // not-enough branch.
            long cost = (long) amount * finalPrice;

            if (cost >= 0 && cost <= Integer.MAX_VALUE
                    && plugin.getDataManager().getShards(p.getUniqueId()) >= cost) {
                int totalCost = (int) cost;
                plugin.getDataManager().removeShards(p.getUniqueId(), totalCost);

                ItemStack toGive = item.clone();
                // Items are added one at a time with a stack size of 1. Anything that does not fit
                // in the inventory is dropped at the player's location.
                toGive.setAmount(1);

                for (int i = 0; i < amount; i++) {
                    p.getInventory().addItem(toGive.clone()).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
                }

                p.sendMessage(plugin.getLang().getMsg("item-bought")
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%price%", plugin.formatShards(totalCost)));
                plugin.playSound(p, "buy");
            } else {
                p.sendMessage(plugin.getLang().getMsg("not-enough-shards"));
                plugin.playSound(p, "error");
            }
        });

        fPlayer.sendForm(form.build());
    }

    public static void sendConvertForm(Player p) {
        FloodgatePlayer fPlayer = FloodgateApi.getInstance().getPlayer(p.getUniqueId());
        if (fPlayer == null) return;

        double rate = plugin.getConfig().getDouble("conversion-rate", 10000000.0);
        double balance = plugin.getEconomy().getBalance(p);
        // Truncates to whole units: a balance of 25,000,000 at a rate of 10,000,000 gives 2. The
        // value is raised to 1 so the slider always has a range.
        int maxAffordable = (int) (balance / rate);
        if (maxAffordable < 1) maxAffordable = 1;

        CustomForm.Builder form = CustomForm.builder()
                .title(plugin.getLang().getRawMsg("gui-convert-title"));

        form.label("Your Balance: $" + plugin.formatShards((long) balance) + "\n" +
                "Rate: $" + plugin.formatShards((long) rate) + " per " + plugin.getConfig().getString("currency-singular", "Shard"));

        form.slider("Amount to Convert", 1.0f, maxAffordable, 1.0f, 1.0f);

        form.validResultHandler(response -> {
            float sliderValue = response.asSlider(1);
            if (!(sliderValue >= 1.0f)) {
                p.sendMessage(plugin.getLang().getMsg("invalid-args"));
                plugin.playSound(p, "error");
                return;
            }
            int amount = (int) sliderValue;
            double totalCost = amount * rate;

            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(p.getUniqueId());

            // The balance is read again at submit time, because it may have changed since the form
            // was built.
            if (plugin.getEconomy().getBalance(offlinePlayer) >= totalCost) {
                plugin.getEconomy().withdrawPlayer(offlinePlayer, totalCost);
                plugin.getDataManager().addShards(p.getUniqueId(), amount);

                p.sendMessage(plugin.getLang().getMsg("converted")
                        .replace("%cost%", plugin.formatShards((long)totalCost))
                        .replace("%amount%", String.valueOf(amount)));
                plugin.playSound(p, "buy");
            } else {
                p.sendMessage(plugin.getLang().getMsg("not-enough-money")
                        .replace("%cost%", plugin.formatShards((long)totalCost)));
                plugin.playSound(p, "error");
            }
        });

        fPlayer.sendForm(form.build());
    }
}
