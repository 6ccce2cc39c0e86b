/*
 * Bukkit plugin main class that requires a Vault economy provider on enable, optionally detects
 * Floodgate and PlaceholderAPI, and then wires up the data and language managers, the "rs" command
 * and the listener. It builds three 54-slot chest menus: a paged shop listing read from the "shop"
 * section of the data config, a bulk-buy quantity picker, and a conversion menu priced against the
 * player's Vault balance. The picker and converter keep per-player state in activeBulkBuys and
 * activeConverts, keyed by UUID. Each open method seeds that state before calling its update
 * method, which redraws the whole inventory from it.
 */
package me.betting.reliableShard;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

public class ReliableShard extends JavaPlugin {
    /**
     * Set at the very start of onEnable, so getInstance returns null before then; the static API
     * class reaches the plugin only through it.
     */
    private static ReliableShard instance;
    /**
     * Stays null unless setupEconomy finds a registered provider; otherwise the plugin disables
     * itself before anything else is built.
     */
    private Economy econ = null;
    private DataManager dataManager;
    private LanguageManager langManager;
    /**
     * Gates isBedrockPlayer so FloodgateApi is touched only when the floodgate plugin was present
     * at enable time.
     */
    private boolean hasFloodgate = false;
    public java.util.Map<java.util.UUID, String> activeSearches = new java.util.HashMap<>();
    
    /**
     * One bulk-buy session per player; openBulkBuyGUI replaces any earlier entry, and
     * updateBulkBuyGUI draws nothing when the entry is absent.
     */
    public java.util.Map<java.util.UUID, BulkBuySession> activeBulkBuys = new java.util.HashMap<>();
    /**
     * Selected conversion amount per player; openConvertGUI resets it to 1, and updateConvertGUI
     * falls back to 1 when it is missing.
     */
    public java.util.Map<java.util.UUID, Integer> activeConverts = new java.util.HashMap<>();
    
    /**
     * Mutable state of one quantity picker: the shop entry key, the chosen count, and the unit
     * price with the discount already applied, so total cost is basePrice times amount.
     */
    public static class BulkBuySession {
        public String shopKey;
        public int amount;
        public int basePrice;
        public BulkBuySession(String shopKey, int amount, int basePrice) {
            this.shopKey = shopKey;
            this.amount = amount;
            this.basePrice = basePrice;
        }
    }
    public static ReliableShard getInstance() { return instance; }

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config only when none exists, so defaults are on disk before the
        // managers read them.
        saveDefaultConfig();

        // The Vault check runs before any manager or listener is created, so a failure leaves
        // dataManager null and registers nothing.
        if (!setupEconomy()) {
            getLogger().severe("Disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        if (Bukkit.getPluginManager().getPlugin("floodgate") != null) {
            hasFloodgate = true;
            getLogger().info("Floodgate detected! Bedrock UI Forms enabled.");
        }

        dataManager = new DataManager(this);
        langManager = new LanguageManager(this);

        // getCommand returns null when "rs" is not declared in plugin.yml, and this line would
        // then throw.
        getCommand("rs").setExecutor(new RSCommand(this));
        getCommand("rs").setTabCompleter(new RSTabCompleter());
        getServer().getPluginManager().registerEvents(new ShopListener(this), this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new RSPlaceholder(this).register();
        }
    }

    @Override
    public void onDisable() {
        // Null when onEnable returned early for want of Vault.
        if (dataManager != null) dataManager.saveData();
    }
    /**
     * Returns false without touching FloodgateApi when Floodgate was absent at enable; otherwise
     * asks Floodgate whether the UUID is a Bedrock player.
     */
    public boolean isBedrockPlayer(java.util.UUID uuid) {
        if (!hasFloodgate) return false;
        return FloodgateApi.getInstance().isFloodgatePlayer(uuid);
    }

    /**
     * Succeeds only when Vault is loaded and some plugin has registered an Economy service; the
     * provider is kept in econ for getEconomy.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        econ = rsp.getProvider();
        return econ != null;
    }

    public Economy getEconomy() { return econ; }
    public DataManager getDataManager() { return dataManager; }
    public LanguageManager getLang() { return langManager; }
    
    /**
     * Worked examples: 999 gives "999"; 1500 gives "1.5k"; 1000 gives "1.0k", which becomes "1k".
     * 1000000 gives "1.00M", which becomes "1M", but 2500000 stays "2.50M" because only ".00M" is
     * stripped. From 999950 the k form would round to "1000.0k", so those take the M form too.
     */
    public String formatShards(long amount) {
        // Negative amounts also take this branch, so -5000 prints as "-5000".
        if (amount < 1000) return String.valueOf(amount);
        if (amount < 999950) return String.format("%.1fk", amount / 1000.0).replace(".0k", "k");
        return String.format("%.2fM", amount / 1000000.0).replace(".00M", "M");
    }
    /**
     * Plays one of four fixed sounds at the player's location, and an unknown type does nothing;
     * any exception, such as the NullPointerException from a null type, is swallowed.
     */
    public void playSound(Player p, String type) {
        try {
            switch(type.toLowerCase()) {
                case "click":
                    p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                    break;
                case "buy": 
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                    break;
                case "success":
                    p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                    break;
                case "error":
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                    break;
            }
        } catch (Exception ignored) {} 
    }
    /**
     * The selection is reset to 1 before drawing, so reopening never keeps an earlier amount; the
     * menu has a null holder and a title from gui-convert-title.
     */
    public void openConvertGUI(Player p) {
        activeConverts.put(p.getUniqueId(), 1); 
        Inventory inv = Bukkit.createInventory(null, 54, getLang().getRawMsg("gui-convert-title"));
        updateConvertGUI(p, inv);
        p.openInventory(inv);
        playSound(p, "click");
    }

    public void updateConvertGUI(Player p, Inventory inv) {
        int selectedAmount = activeConverts.getOrDefault(p.getUniqueId(), 1);
        // Clears the inventory, then fills all 54 slots with blank panes, so any slot not set
        // below shows filler.
        inv.clear();

        
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", 1);
        for (int i = 0; i < 54; i++) inv.setItem(i, bg);

        // Economy cost of one unit, 10,000,000 when conversion-rate is unset.
        double rate = getConfig().getDouble("conversion-rate", 10000000.0);
        
        org.bukkit.OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(p.getUniqueId());
        double balance = getEconomy().getBalance(offlinePlayer);
        // Worked example at the default rate: a balance of 25,000,000 gives maxAffordable 2, since
        // 2.5 is truncated, and a selection of 3 gives totalCost 30,000,000, shown as "30M".
        int maxAffordable = (int) (balance / rate);
        long totalCost = (long) (selectedAmount * rate);

        ItemStack paper = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = paper.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(getLang().getRawMsg("gui-convert-details"));
            java.util.List<String> lore = new java.util.ArrayList<>();
            lore.add("");
            // Rate and balance are truncated to long before formatting, so their fractions never
            // appear.
            lore.add(getLang().getRawMsg("gui-rate-lore").replace("%rate%", formatShards((long)rate)));
            lore.add(getLang().getRawMsg("gui-balance-lore").replace("%balance%", formatShards((long) balance)));
            lore.add(getLang().getRawMsg("gui-max-lore").replace("%max%", String.valueOf(maxAffordable)));
            lore.add(getLang().getRawMsg("gui-amount-lore").replace("%amount%", String.valueOf(selectedAmount)));
            lore.add(getLang().getRawMsg("gui-cost-lore").replace("%cost%", formatShards(totalCost)));
            
            meta.setLore(lore);
            paper.setItemMeta(meta);
        }
        inv.setItem(13, paper);
        // Each step pane carries its step as its stack size (64, 10, 1), and the slots match the
        // bulk-buy layout exactly.
        inv.setItem(28, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "-64", 64));
        inv.setItem(29, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "-10", 10));
        inv.setItem(30, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "-1", 1));
        inv.setItem(32, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "+1", 1));
        inv.setItem(33, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "+10", 10));
        inv.setItem(34, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "+64", 64));
        inv.setItem(39, createItem(Material.GREEN_WOOL, ChatColor.GREEN + "Confirm Purchase", 1));
        inv.setItem(41, createItem(Material.RED_WOOL, ChatColor.RED + "Cancel", 1));
    }
    /**
     * Reads the unit price, applies the global discount percent with integer division and stores a
     * new session at amount 1 before drawing. For example, price 250 with discount 15 gives 250 -
     * 3750/100 = 213, and a missing price key reads as 0.
     */
    public void openBulkBuyGUI(Player p, String shopKey) {
        org.bukkit.configuration.file.FileConfiguration data = dataManager.getDataConfig();
        int price = data.getInt("shop." + shopKey + ".price");
        
        int discount = getConfig().getInt("discount", 0);
        int finalPrice = price - ((price * discount) / 100);
        
        activeBulkBuys.put(p.getUniqueId(), new BulkBuySession(shopKey, 1, finalPrice));
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_AQUA + "Choose Amount");
        updateBulkBuyGUI(p, inv);
        p.openInventory(inv);
        playSound(p, "click");
    }

    public void updateBulkBuyGUI(Player p, Inventory inv) {
        // Without a stored session the inventory is left untouched.
        BulkBuySession session = activeBulkBuys.get(p.getUniqueId());
        if (session == null) return;

        inv.clear();
        
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", 1);
        for (int i = 0; i < 54; i++) inv.setItem(i, bg);

        org.bukkit.configuration.file.FileConfiguration data = dataManager.getDataConfig();
        // A missing item leaves slot 13 as filler, but the controls below are still drawn.
        ItemStack original = data.getItemStack("shop." + session.shopKey + ".item");
        if (original != null) {
            ItemStack display = original.clone();
            // The shown stack is capped at 64, while the lore carries the full count.
            display.setAmount(Math.min(64, session.amount));
            ItemMeta meta = display.getItemMeta();
            java.util.List<String> lore = meta.hasLore() ? meta.getLore() : new java.util.ArrayList<>();
            lore.add("");
            lore.add(ChatColor.YELLOW + "Amount: " + ChatColor.WHITE + session.amount);
            // basePrice is widened to long before multiplying, so 50,000 × 50,000 stays
            // 2,500,000,000 and shows as "2500.00M" instead of overflowing int.
            lore.add(ChatColor.YELLOW + "Total Cost: " + ChatColor.AQUA + formatShards((long) session.basePrice * session.amount) + " " + getConfig().getString("currency-plural", "Shards"));
            
            meta.setLore(lore);
            display.setItemMeta(meta);
            inv.setItem(13, display);
        }
        inv.setItem(28, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "-64", 64));
        inv.setItem(29, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "-10", 10));
        inv.setItem(30, createItem(Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "-1", 1));
        inv.setItem(32, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "+1", 1));
        inv.setItem(33, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "+10", 10));
        inv.setItem(34, createItem(Material.GREEN_STAINED_GLASS_PANE, ChatColor.GREEN + "+64", 64));
        inv.setItem(39, createItem(Material.GREEN_WOOL, ChatColor.GREEN + "Confirm Purchase", 1));
        inv.setItem(41, createItem(Material.RED_WOOL, ChatColor.RED + "Cancel", 1));
    }
    
    /**
     * Builds a stack of the given size with only a display name; when the material yields no
     * ItemMeta, such as AIR, the name is skipped.
     */
    public ItemStack createItem(Material mat, String name, int amount) {
        ItemStack item = new ItemStack(mat, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
    /**
     * Filters shop keys by a case-insensitive substring match on the colour-stripped display name,
     * or the material name, then clamps the page and lays out up to 28 entries in the inner slots.
     * A null or empty query lists every key.
     */
    public void openShop(Player p, int page, String searchQuery, boolean isRemoveMode) {
        org.bukkit.configuration.file.FileConfiguration data = dataManager.getDataConfig();
        // Creating the section first keeps the getConfigurationSection("shop") call below from
        // returning null on an empty data file.
        if (!data.contains("shop")) data.createSection("shop");
        
        java.util.List<String> allKeys = new java.util.ArrayList<>(data.getConfigurationSection("shop").getKeys(false));
        java.util.List<String> filteredKeys = new java.util.ArrayList<>();
        for (String key : allKeys) {
            if (searchQuery != null && !searchQuery.isEmpty()) {
                ItemStack item = data.getItemStack("shop." + key + ".item");
                // During a search, entries with no stored item are dropped; without a search they
                // are kept and just leave their slot empty.
                if (item == null) continue; 
                
                // A diamond sword without a custom name is searched as "diamond_sword", so the
                // query "sword" matches it.
                String itemName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() 
                                  ? ChatColor.stripColor(item.getItemMeta().getDisplayName()).toLowerCase() 
                                  : item.getType().toString().toLowerCase();
                
                if (!itemName.contains(searchQuery.toLowerCase())) continue;
            }
            filteredKeys.add(key);
        }
        int itemsPerPage = 28;
        // Worked example: 57 entries give ceil(57/28) = 3 pages, and zero entries still give 1
        // page, so the clamp below lands on page 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) filteredKeys.size() / itemsPerPage));
        
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;
        
        String currencyPlural = getConfig().getString("currency-plural", "Shards");
        String title = isRemoveMode ? ChatColor.DARK_RED + "Remove Item" : ChatColor.DARK_AQUA + currencyPlural + " Shop";
        // This check is null-only, so an empty query still adds the "(Search)" suffix while every
        // entry is listed.
        if (searchQuery != null) title += " (Search)";
        title += " - Page " + page;
        
        Inventory inv = Bukkit.createInventory(null, 54, title);
        
        ItemStack border = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", 1);
        for (int i = 0; i < 54; i++) inv.setItem(i, border);
        
        // Columns 1–7 of rows 1–4 in the 6×9 grid, 28 slots to match itemsPerPage; position i on
        // the page goes to interiorSlots[i].
        int[] interiorSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        // Emptying the interior makes unused positions real gaps instead of filler panes.
        for (int slot : interiorSlots) inv.setItem(slot, null); 
        
        int discount = getConfig().getInt("discount", 0);
        
        // Page 2 starts at key index 28 and stops at index 55 or the end of the list.
        int startIndex = (page - 1) * itemsPerPage;
        for (int i = 0; i < itemsPerPage; i++) {
            int dataIndex = startIndex + i;
            if (dataIndex >= filteredKeys.size()) break;
            
            String key = filteredKeys.get(dataIndex);
            ItemStack original = data.getItemStack("shop." + key + ".item");
            if (original != null) {
                ItemStack display = original.clone();
                display.setAmount(1);
                
                int price = data.getInt("shop." + key + ".price");
                // Same discount formula as the bulk buy; with discount 0, finalPrice equals price.
                int finalPrice = price - ((price * discount) / 100);
                
                ItemMeta meta = display.getItemMeta();
                if (meta != null) {
                    java.util.List<String> lore = meta.hasLore() ? meta.getLore() : new java.util.ArrayList<>();
                    lore.add("");
                    
                    if (isRemoveMode) {
                        lore.add(ChatColor.RED + "Click to permanently delete");
                    } else {
                        if (discount > 0) {
                            lore.add(ChatColor.GRAY + "Original: " + ChatColor.STRIKETHROUGH + formatShards(price) + " " + currencyPlural);
                            lore.add(ChatColor.YELLOW + "Discount: " + ChatColor.AQUA + formatShards(finalPrice) + " " + currencyPlural + ChatColor.GREEN + " (-" + discount + "%)");
                        } else {
                            lore.add(ChatColor.YELLOW + "Cost: " + ChatColor.AQUA + formatShards(price) + " " + currencyPlural);
                        }
                        lore.add(ChatColor.GRAY + "Left-Click to buy 1");
                        lore.add(ChatColor.GRAY + "Shift-Left Click to buy more");
                    }
                    
                    lore.add(ChatColor.DARK_GRAY + "ID: " + key);
                    meta.setLore(lore);
                    display.setItemMeta(meta);
                }
                inv.setItem(interiorSlots[i], display);
            }
        }
        // The previous and next buttons appear only when that page exists, in the bottom-left (45)
        // and bottom-right (53) slots.
        if (page > 1) {
            inv.setItem(45, createItem(Material.RED_WOOL, ChatColor.RED + "Previous Page", 1));
        }
        if (page < totalPages) {
            inv.setItem(53, createItem(Material.GREEN_WOOL, ChatColor.GREEN + "Next Page", 1));
        }
        
        p.openInventory(inv);
    }
}
