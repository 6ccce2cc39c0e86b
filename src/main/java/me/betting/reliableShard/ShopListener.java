/*
 * Handles clicks in three chest GUIs, told apart by their view title: a money-to-shard conversion
 * screen, a bulk-buy amount picker, and the paged shop list with its remove-item variant. Each
 * screen cancels the click, ignores clicks in the player's own inventory, and reads per-player
 * state from the plugin's maps keyed by UUID (activeConverts, activeBulkBuys, activeSearches).
 * Slot numbers act as buttons: step buttons change a stored amount and the GUI is redrawn, while
 * confirm and cancel buttons end the screen. Purchases check the balance, deduct it, then hand out
 * items, dropping whatever doesn't fit at the player's feet.
 */
package me.betting.reliableShard;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ShopListener implements Listener {

    private final ReliableShard plugin;

    public ShopListener(ReliableShard plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        String title = e.getView().getTitle();
        Player p = (Player) e.getWhoClicked();

        // --- GUI, Convert ---
        if (title.equals(plugin.getLang().getRawMsg("gui-convert-title"))) {
            e.setCancelled(true);
            // The click is already cancelled above, so returning here only stops slot handling;
            // the slot numbers below then always refer to the GUI's top inventory.
            if (e.getClickedInventory() == e.getView().getBottomInventory()) return;
            if (!plugin.activeConverts.containsKey(p.getUniqueId())) return;

            double rate = plugin.getConfig().getDouble("conversion-rate", 10000000.0);
            double balance = plugin.getEconomy().getBalance(p);
            // Whole shards the player can pay for, truncated; e.g. a balance of 25,000,000 at the
            // default rate of 10,000,000 gives 2. The floor of 1 keeps the selection range
            // non-empty even when the player can afford none, since confirming rechecks the
            // balance anyway.
            int maxAffordable = (int) (balance / rate);
            if (maxAffordable < 1) maxAffordable = 1;

            int currentSelection = plugin.activeConverts.get(p.getUniqueId());
            int oldSelection = currentSelection;
            int slot = e.getRawSlot();

            // Slots 28 to 30 subtract 64, 10 and 1 with a floor of 1; slots 32 to 34 add the same
            // steps capped at maxAffordable. E.g. selection 5 with maxAffordable 12 becomes 12
            // after the +10 button.
            if (slot == 28) currentSelection = Math.max(1, currentSelection - 64);
            if (slot == 29) currentSelection = Math.max(1, currentSelection - 10);
            if (slot == 30) currentSelection = Math.max(1, currentSelection - 1);
            if (slot == 32) currentSelection = Math.min(maxAffordable, currentSelection + 1);
            if (slot == 33) currentSelection = Math.min(maxAffordable, currentSelection + 10);
            if (slot == 34) currentSelection = Math.min(maxAffordable, currentSelection + 64);

            // Only a real change is stored and plays a sound, so pressing minus at 1 stays silent.
            if (oldSelection != currentSelection) {
                plugin.activeConverts.put(p.getUniqueId(), currentSelection);
                plugin.playSound(p, "click");
            }

            if (slot == 39) {
                rate = plugin.getConfig().getDouble("conversion-rate", 10000000.0);
                // E.g. 3 shards at 10,000,000 each cost 30,000,000.
                double totalCost = currentSelection * rate;

                // The balance check and the withdrawal both use this OfflinePlayer for the same
                // UUID.
                org.bukkit.OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(p.getUniqueId());

                if (plugin.getEconomy().getBalance(offlinePlayer) >= totalCost) {
                    // Kita gunakan offlinePlayer juga di sini untuk menarik uang.
                    plugin.getEconomy().withdrawPlayer(offlinePlayer, totalCost);
                    plugin.getDataManager().addShards(p.getUniqueId(), currentSelection);
                    p.sendMessage(plugin.getLang().getMsg("converted").replace("%cost%", plugin.formatShards((long)totalCost)).replace("%amount%", String.valueOf(currentSelection)));
                    plugin.playSound(p, "buy");
                    p.closeInventory();
                    // The selection is dropped only on success; on failure the inventory closes
                    // but the map entry is left in place.
                    plugin.activeConverts.remove(p.getUniqueId());
                } else {
                    p.sendMessage(plugin.getLang().getMsg("not-enough-money").replace("%cost%", plugin.formatShards((long)totalCost)));
                    plugin.playSound(p, "error");
                    p.closeInventory();
                }
                return;
            }

            if (slot == 41) {
                plugin.activeConverts.remove(p.getUniqueId());
                plugin.playSound(p, "click");
                p.closeInventory();
                return;
            }

            // Any other slot, including the step buttons, ends here so the displayed amount and
            // cost match the stored selection.
            plugin.updateConvertGUI(p, e.getInventory());
            return;
        }

        // --- GUI, Bulk Buy ---
        if (title.equals(ChatColor.DARK_AQUA + "Choose Amount")) {
            e.setCancelled(true);
            if (e.getClickedInventory() == e.getView().getBottomInventory()) return;
            // The session carries the amount being picked, the base price and the shop key chosen
            // when the picker was opened.
            ReliableShard.BulkBuySession session = plugin.activeBulkBuys.get(p.getUniqueId());
            if (session == null) return;

            int slot = e.getRawSlot();
            int oldAmount = session.amount;

            if (slot == 28) session.amount = Math.max(1, session.amount - 64);
            if (slot == 29) session.amount = Math.max(1, session.amount - 10);
            if (slot == 30) session.amount = Math.max(1, session.amount - 1);
            // Amounts are capped at 2304. The session object is changed in place, so unlike the
            // convert screen nothing has to be put back into the map.
            if (slot == 32) session.amount = Math.min(2304, session.amount + 1);
            if (slot == 33) session.amount = Math.min(2304, session.amount + 10);
            if (slot == 34) session.amount = Math.min(2304, session.amount + 64);

            if (oldAmount != session.amount) {
                plugin.playSound(p, "click");
            }

            if (slot == 39) {
                // Multiplying as long keeps large amount-times-price products from wrapping; e.g.
                // 100 items at 50 cost 5000.
                long totalCost = (long) session.amount * session.basePrice;
                org.bukkit.inventory.ItemStack originalItem = plugin.getDataManager().getDataConfig().getItemStack("shop." + session.shopKey + ".item");
                // If the shop entry has gone, the click does nothing and the session stays open.
                if (originalItem == null) return;
                if (plugin.getDataManager().getShards(p.getUniqueId()) >= totalCost) {
                    plugin.getDataManager().removeShards(p.getUniqueId(), (int) totalCost);
                    org.bukkit.inventory.ItemStack toGive = originalItem.clone();
                    // Items are added one by one with amount 1, so the total given equals
                    // session.amount whatever the stored stack size; anything that doesn't fit is
                    // dropped at the player.
                    toGive.setAmount(1);
                    for (int i = 0; i < session.amount; i++) {
                        p.getInventory().addItem(toGive.clone()).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
                    }
                    p.updateInventory();
                    p.sendMessage(plugin.getLang().getMsg("item-bought").replace("%amount%", String.valueOf(session.amount)).replace("%price%", plugin.formatShards(totalCost)));
                    plugin.playSound(p, "buy");
                    p.closeInventory();
                    plugin.activeBulkBuys.remove(p.getUniqueId());
                } else {
                    p.sendMessage(plugin.getLang().getMsg("not-enough-shards"));
                    plugin.playSound(p, "error");
                    p.closeInventory();
                }
                return;
            }

            if (slot == 41) {
                plugin.activeBulkBuys.remove(p.getUniqueId());
                // Going back reopens page 1 of the normal shop with the player's stored search.
                String search = plugin.activeSearches.get(p.getUniqueId());
                plugin.playSound(p, "click");
                plugin.openShop(p, 1, search, false);
                return;
            }

            plugin.updateBulkBuyGUI(p, e.getInventory());
            return;
        }

        // --- GUI, Shop Items ---
        if (!title.contains(plugin.getConfig().getString("currency-plural", "Shards") + " Shop") && !title.contains("Remove Item")) return;

        // Cancels every click in shop or remove screens, before the empty-slot and
        // bottom-inventory checks return.
        e.setCancelled(true);
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() == org.bukkit.Material.AIR) return;
        if (e.getClickedInventory() == e.getView().getBottomInventory()) return;

        // The page is read from the text after "Page " in the uncoloured title, e.g. "... Page 3"
        // gives 3; if that text is missing or not a number it stays 1.
        int currentPage = 1;
        try {
            String stripped = ChatColor.stripColor(title);
            String[] parts = stripped.split("Page ");
            if (parts.length > 1) currentPage = Integer.parseInt(parts[1].trim());
        } catch (Exception ignored) {}

        boolean isRemoveMode = title.contains("Remove Item");
        String currentSearch = plugin.activeSearches.get(p.getUniqueId());
        int slot = e.getRawSlot();

        // Slot 45 goes back and 53 goes forward only when they hold the red or green wool arrow,
        // so a shop item in those slots is handled as an item instead.
        if (slot == 45 && e.getCurrentItem().getType() == org.bukkit.Material.RED_WOOL) {
            plugin.playSound(p, "click");
            plugin.openShop(p, currentPage - 1, currentSearch, isRemoveMode);
            return;
        }
        if (slot == 53 && e.getCurrentItem().getType() == org.bukkit.Material.GREEN_WOOL) {
            plugin.playSound(p, "click");
            plugin.openShop(p, currentPage + 1, currentSearch, isRemoveMode);
            return;
        }

        // The shop key is taken from the first lore line containing "ID: ", with colours stripped;
        // items without such a line are ignored.
        String shopKey = null;
        if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasLore()) {
            for (String line : e.getCurrentItem().getItemMeta().getLore()) {
                if (line.contains("ID: ")) {
                    shopKey = ChatColor.stripColor(line).replace("ID: ", "").trim();
                    break;
                }
            }
        }
        if (shopKey == null) return;

        org.bukkit.configuration.file.FileConfiguration data = plugin.getDataManager().getDataConfig();

        if (isRemoveMode) {
            // Either permission is enough to remove entries.
            if (!p.hasPermission("rs.admin") && !p.hasPermission("rs.remove")) {
                plugin.playSound(p, "error");
                return;
            }
            // Setting the section to null deletes the whole entry; it is saved at once, then the
            // same page is reopened in remove mode.
            data.set("shop." + shopKey, null);
            plugin.getDataManager().saveData();
            p.sendMessage(plugin.getLang().getMsg("item-removed"));
            plugin.playSound(p, "success");
            plugin.openShop(p, currentPage, currentSearch, true);
            return;
        }

        // Shift-click hands the key to the bulk picker instead of buying one.
        if (e.isShiftClick()) {
            plugin.openBulkBuyGUI(p, shopKey);
        } else {
            org.bukkit.inventory.ItemStack originalItem = data.getItemStack("shop." + shopKey + ".item");
            // A missing price reads as 0.
            int price = data.getInt("shop." + shopKey + ".price");
            if (originalItem == null) return;

            int discount = plugin.getConfig().getInt("discount", 0);
            // Integer arithmetic truncates the discount; e.g. price 150 with discount 15 gives 150
            // - 2250/100 = 150 - 22 = 128.
            int finalPrice = price - (price * discount / 100);

            if (plugin.getDataManager().getShards(p.getUniqueId()) >= finalPrice) {
                plugin.getDataManager().removeShards(p.getUniqueId(), finalPrice);
                // The stored stack is cloned whole, so one purchase gives its full stored amount.
                p.getInventory().addItem(originalItem.clone()).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
                p.updateInventory();
                p.sendMessage(plugin.getLang().getMsg("item-bought")
                        .replace("%amount%", "1")
                        .replace("%price%", plugin.formatShards(finalPrice)));
                plugin.playSound(p, "buy");
            } else {
                p.sendMessage(plugin.getLang().getMsg("not-enough-shards"));
                plugin.playSound(p, "error");
            }
        }
    }
}
