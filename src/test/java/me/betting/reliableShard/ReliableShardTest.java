/*
 * Drives the ReliableShard plugin end to end. Each test builds a Server in a JUnit temporary
 * folder, loads the compiled plugin from target/classes and sends it console lines such as join,
 * cmd, click and form, then checks the text each line returns. The checks are substring tests on
 * the combined output of a run, so order and extra lines don't matter. Most tests begin with
 * shop(), which installs all three optional plugins, makes Steve an operator, puts one named sword
 * on sale at 150 and gives him 500 shards. Some tests also read the YAML files the plugin writes,
 * and two restart the server in the same folder.
 */
package me.betting.reliableShard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin's uses, run as the stand-in server loads it, with its console playing the players. */
class ReliableShardTest {
    /**
     * JUnit gives each test a fresh folder, so no data.yml or config.yml carries over between
     * tests; a second start in one test reuses it, which the restart tests rely on.
     */
    @TempDir
    File dir;
    /**
     * Set by start; run always talks to the latest server, so a second start replaces the first.
     */
    Server server;

    /**
     * Returns the output of an empty exec, which runs no verb but still hands back what the plugin
     * logged while enabling.
     */
    String start(String... installed) throws Exception {
        server = new Server(dir, List.of(installed));
        // Load reads plugin.yml from this folder, so the plugin must be compiled before the tests
        // run.
        server.load(new File("target/classes"));
        return server.exec("");
    }

    /**
     * Each line's output is followed by a newline, even when the line printed nothing.
     */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.exec(line)).append('\n');
        return out.toString();
    }

    /** All installed; the op Steve sells a sword named Excalibur at 150 and has 500 shards. */
    String shop() throws Exception {
        // The enabling log and every line's output are returned, so a test can check the sell
        // message straight from shop().
        return start("Vault", "PlaceholderAPI", "floodgate")
                + run("join Steve", "op Steve", "hold Steve DIAMOND_SWORD 1 Excalibur", "cmd Steve /rs sell 150", "cmd Steve /rs give Steve 500");
    }

    /**
     * Server.load gives the plugin the data folder plugins/<name> under the working folder.
     */
    Path file(String name) {
        return new File(dir, "plugins/ReliableShard/" + name).toPath();
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
    }

    @Test
    void enableLoadsFilesAndRegistersEverything() throws Exception {
        has(start("Vault", "PlaceholderAPI", "floodgate"), "Floodgate detected!");
        assertTrue(Files.exists(file("config.yml")) && Files.exists(file("lang/en-messages.yml")));
        has(run("join Steve", "cmd Steve /rs balance", "tab Steve /rs b", "papi Steve %reliableshard_balance%"),
                "Steve: [ReliableShard] Your balance: 0 Shards", "Steve: tab [balance]", "Steve: 0");
    }

    @Test
    void withoutVaultDisablesCleanly() throws Exception {
        // The plugin turns itself off without Vault, so /rs has no executor and Server answers
        // "unknown command". Any exception caught by exec is printed as "error: ...", which the
        // check on "error" catches.
        String out = start("PlaceholderAPI", "floodgate") + run("join Steve", "cmd Steve /rs", "stop");
        has(out, "SEVERE: Disabled due to no Vault dependency found!", "unknown command /rs");
        assertFalse(out.contains("error"), out);
    }

    @Test
    void shopOpensAsInventoryForJavaAndFormForBedrock() throws Exception {
        shop();
        has(run("cmd Steve /rs"), "Steve: Shards Shop - Page 1", "10 DIAMOND_SWORD x1 \"Excalibur\" |  | Cost: 150 Shards", "| ID: 0");
        // A Bedrock player gets a form instead of an inventory, with buttons numbered from 0.
        has(run("join Alex bedrock", "cmd Alex /rs"), "Alex: form Shards Shop", "Alex:   0 button Excalibur 150 Shards");
    }

    @Test
    void twentyNineItemsMakeTwoPagesToPageThrough() throws Exception {
        shop();
        // With shop()'s sword this makes 29 items, IDs 0 to 28.
        for (int price = 1; price <= 28; price++) run("cmd Steve /rs sell " + price);
        String first = run("cmd Steve /rs");
        has(first, "43 DIAMOND_SWORD", "53 GREEN_WOOL x1 \"Next Page\"");
        assertFalse(first.contains("RED_WOOL"));
        String second = run("click Steve 53");
        // ID 28 sits alone at slot 10 of page 2, so page 1 holds 28 items, the last at slot 43.
        has(second, "Shards Shop - Page 2", "10 DIAMOND_SWORD", "ID: 28", "45 RED_WOOL x1 \"Previous Page\"");
        // Page 2 has one item and, being the last page, no Next Page button.
        assertFalse(second.contains("11 DIAMOND_SWORD") || second.contains("GREEN_WOOL"));
        has(run("click Steve 45"), "Shards Shop - Page 1");
    }

    @Test
    void helpAndTabShowAdminEntriesOnlyWithAdminOrTheirOwnNode() throws Exception {
        shop();
        // Alex holds only the rs.rate node, so rate is the one admin entry he sees in help and
        // tab.
        String alex = run("join Alex", "perm Alex rs.rate", "cmd Alex /rs help", "tab Alex /rs ");
        has(alex, "/rs convert - Open the conversion interface", "/rs rate <amount>", "tab [balance, convert, help, rate, search]");
        assertFalse(alex.contains("/rs sell") || alex.contains("/rs give"));
        has(run("cmd Steve /rs help"), "/rs sell", "/rs remove", "/rs give", "/rs discount", "/rs rate", "/rs reload");
    }

    @Test
    void tabCompletesOnlineNamesAndHints() throws Exception {
        shop();
        // "R" matches rate, reload and remove regardless of case, and "a" matches Alex. The tab
        // verb keeps a trailing empty argument, so "give Alex " asks for the amount and gets the
        // [AMOUNT] hint. Alex, who has no admin rights, gets no completions for give.
        has(run("join Alex", "tab Steve /rs R", "tab Steve /rs give a", "tab Steve /rs give Alex ", "tab Alex /rs give "),
                "Steve: tab [rate, reload, remove]", "Steve: tab [Alex]", "Steve: tab [[AMOUNT]]", "Alex: tab []");
    }

    @Test
    void balanceAndAmountsAreFormatted() throws Exception {
        shop();
        has(run("cmd Steve /rs balance"), "Your balance: 500 Shards");
        // Worked cases: 999 stays plain, 1500 becomes 1.5k, whole thousands and millions lose
        // their decimals (1k, 1M), and 2500000 is shown as 2.50M.
        has(run("cmd Steve /rs give Steve 999", "cmd Steve /rs give Steve 1500", "cmd Steve /rs give Steve 1000",
                "cmd Steve /rs give Steve 1000000", "cmd Steve /rs give Steve 2500000"),
                "Gave 999 Shards", "Gave 1.5k Shards", "Gave 1k Shards", "Gave 1M Shards", "Gave 2.50M Shards");
    }

    @Test
    void searchMatchesDisplayNameElseMaterial() throws Exception {
        shop();
        run("hold Steve DIAMOND", "cmd Steve /rs sell 20");
        String byName = run("cmd Steve /rs search EXCAL");
        has(byName, "Shards Shop (Search) - Page 1", "10 DIAMOND_SWORD", "Searching the shop for EXCAL");
        // The name search finds only the sword, not the unnamed DIAMOND.
        assertFalse(byName.contains("DIAMOND x1"));
        String byMaterial = run("cmd Steve /rs search diamond");
        has(byMaterial, "10 DIAMOND x1");
        // The sword's material DIAMOND_SWORD contains "diamond", but it is not found, so a named
        // item is matched by its name only.
        assertFalse(byMaterial.contains("Excalibur"));
        // An item with no display name shows its material on the Bedrock button.
        has(run("join Alex bedrock", "cmd Alex /rs search diamond"), "Alex:   0 button DIAMOND 20 Shards");
    }

    @Test
    void convertTakesMoneyForShardsWithinWhatTheMoneyCovers() throws Exception {
        shop();
        run("money Steve 25000000", "cmd Steve /rs convert");
        // At the default rate of $10M a Shard, $25M covers 2 Shards, and slot 34 sets that
        // maximum.
        has(run("click Steve 34"), "Most you can afford: 2", "Selected: 2 Shards", "Total cost: $20M");
        has(run("click Steve 28"), "Selected: 1 Shards");
        // Slot 28 lowered the amount to 1 and 32 raises it to 2 again, then 39 converts it: $25M
        // minus $20M leaves $5M, and 500 plus 2 Shards gives 502.
        has(run("click Steve 32", "click Steve 39", "money Steve", "cmd Steve /rs balance"),
                "Converted $20M into 2 Shards", "Steve: closed", "money 5000000.00", "balance: 502 Shards");
        // $5M is under the price of one Shard, so confirming is refused and the screen closes.
        has(run("cmd Steve /rs convert", "click Steve 39"), "You need $10M for that.", "Steve: closed");
        // $30M at $10M a Shard gives the slider a range of 1 to 3.
        has(run("join Alex bedrock", "money Alex 30000000", "cmd Alex /rs convert"), "slider Amount to Convert 1.0..3.0");
        has(run("form Alex 3", "money Alex"), "Converted $30M into 3 Shards", "money 0.00");
    }

    @Test
    void sellAddsTheHeldItemAndRefusesBadInput() throws Exception {
        has(shop(), "Item added to the shop for 150 Shards");
        has(run("cmd Steve /rs sell", "cmd Steve /rs sell abc"), "Invalid arguments", "That is not a valid number.");
        has(run("join Alex", "hold Alex DIAMOND", "cmd Alex /rs sell 5"), "Alex: [ReliableShard] You do not have permission to do that.");
        // Bob is an operator but holds nothing, so selling is refused for the empty hand and not
        // for permission.
        has(run("op Alex", "cmd Alex /rs sell 5", "join Bob", "op Bob", "cmd Bob /rs sell 5"),
                "Alex: [ReliableShard] Item added to the shop for 5 Shards", "Bob: [ReliableShard] Hold the item to sell in your main hand.");
        // Alex's DIAMOND went in as ID 1, in the second shop slot.
        has(run("cmd Steve /rs"), "11 DIAMOND x1");
    }

    @Test
    void removeModeDeletesTheClickedItemAndSaves() throws Exception {
        shop();
        has(run("cmd Steve /rs remove"), "Remove Item - Page 1", "Click to permanently delete");
        has(run("click Steve 10"), "Item removed from the shop.");
        // The file is read without stopping, so removal must save data.yml at once.
        assertFalse(Files.readString(file("data.yml")).contains("DIAMOND_SWORD"));
    }

    @Test
    void giveAddsShardsToOnlineAndOfflinePlayers() throws Exception {
        shop();
        has(run("join Alex", "cmd Steve /rs give Alex 40"), "Gave 40 Shards to Alex", "Alex: [ReliableShard] You received 40 Shards.");
        // Bob has not joined when he is given shards; his balance is keyed by the id his name gets
        // on joining, so it is waiting when he joins.
        has(run("cmd Steve /rs give Bob 7", "join Bob", "cmd Bob /rs balance"), "Bob: [ReliableShard] Your balance: 7 Shards");
    }

    @Test
    void discountIsSavedAndTakesOffARoundedDownPart() throws Exception {
        shop();
        run("hold Steve DIAMOND", "cmd Steve /rs sell 15");
        // 101 is refused, so the saved value stays 10.
        has(run("cmd Steve /rs discount 10", "cmd Steve /rs discount 101"), "Shop discount set to 10%.");
        has(Files.readString(file("config.yml")), "discount: 10\n");
        // Worked: 10% of 150 is 15, giving 135; 10% of 15 is 1.5, and only the whole 1 is taken
        // off, giving 14.
        has(run("cmd Steve /rs"), "Discount: 135 Shards (-10%)", "Discount: 14 Shards (-10%)");
        // 500 minus the discounted 14 leaves 486.
        has(run("click Steve 11", "cmd Steve /rs balance"), "Bought 1 item(s) for 14 Shards", "balance: 486");
        has(run("join Alex bedrock", "cmd Alex /rs"), "button Excalibur 135 Shards");
    }

    @Test
    void rateIsSavedAndUsedByConvert() throws Exception {
        shop();
        has(run("join Alex", "cmd Alex /rs rate 5000000"), "Alex: [ReliableShard] You do not have permission");
        // Both 0 and a non-number are refused, so the saved rate is still the default 10000000.
        has(run("cmd Steve /rs rate 0", "cmd Steve /rs rate x"), "That is not a valid number.");
        has(Files.readString(file("config.yml")), "conversion-rate: 10000000");
        has(run("cmd Steve /rs rate 5000000", "cmd Steve /rs convert"), "Conversion rate set to $5M per Shard.", "Rate: $5M per Shard");
        has(Files.readString(file("config.yml")), "conversion-rate: 5000000");
    }

    @Test
    void reloadRereadsConfigAndLanguage() throws Exception {
        shop();
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("plural: Shards", "plural: Gems"));
        // The language file now holds only the balance key.
        Files.writeString(file("lang/en-messages.yml"), "balance: \"Wallet: %balance%\"\n");
        has(run("cmd Steve /rs reload", "cmd Steve /rs balance", "cmd Steve /rs"), "Configuration and language reloaded.", "Wallet: 500", "Gems Shop - Page 1");
        // The purchase message is missing from the rewritten file yet still prints, now using the
        // reloaded plural Gems.
        has(run("click Steve 10"), "Bought 1 item(s) for 150 Gems");
    }

    @Test
    void clickBuysOneAndRefusesTooFewShards() throws Exception {
        shop();
        String bought = run("cmd Steve /rs", "click Steve 10", "inv Steve", "cmd Steve /rs balance");
        // The bought sword stacks with the one already in slot 0, so no second slot is filled.
        has(bought, "Bought 1 item(s) for 150 Shards", "0 DIAMOND_SWORD x2 \"Excalibur\"", "balance: 350");
        assertFalse(bought.contains("1 DIAMOND_SWORD"));
        // Worked: 350 minus 150 is 200, then 50, and the third click finds 50 short of 150.
        has(run("click Steve 10", "click Steve 10", "click Steve 10"), "You do not have enough Shards.");
    }

    @Test
    void shiftClickBuysTheChosenAmountOrGoesBackToTheSearch() throws Exception {
        shop();
        // 500 plus 1150 is 1650, exactly 11 swords at 150.
        run("cmd Steve /rs give Steve 1150", "cmd Steve /rs search excal");
        has(run("click Steve 10 shift"), "Choose Amount", "Amount: 1");
        // Slot 28 cannot take the amount below 1, so 32 then raises it to 2.
        has(run("click Steve 28", "click Steve 32"), "Amount: 2");
        // Slot 29 again stops at 1 and 33 adds 10, giving 11.
        has(run("click Steve 29", "click Steve 33"), "Amount: 11", "Total Cost: ");
        has(run("click Steve 39", "cmd Steve /rs balance", "inv Steve"), "Bought 11 item(s)", "balance: 0 Shards", "0 DIAMOND_SWORD x12");
        // Slot 41 leaves the amount screen and returns to the search it came from.
        has(run("cmd Steve /rs search excal", "click Steve 10 shift", "click Steve 41"), "Shards Shop (Search) - Page 1");
        run("click Steve 10 shift");
        for (int i = 0; i < 35; i++) run("click Steve 34");
        // Clicks on 34 climb until the amount stops at 2304, 36 stacks of 64.
        has(run("click Steve 34"), "Amount: 2304");
        // 12 swords in hand leave room for 2292 of 2304: the rest drops, as does a later single buy.
        has(run("cmd Steve /rs give Steve 345750", "click Steve 39"), "dropped DIAMOND_SWORD x12", "Bought 2304 item(s)");
        // The 345750 given above is 2304 × 150 plus 150 for this single buy, so the balance ends
        // at 0 again.
        has(run("cmd Steve /rs", "click Steve 10"), "dropped DIAMOND_SWORD x1", "Bought 1 item(s)");
        // A total above the int range is refused, not wrapped into a gain.
        run("cmd Steve /rs sell 1100000000", "cmd Steve /rs", "click Steve 11 shift");
        // Worked: two at 1100000000 cost 2200000000, past the int maximum of 2147483647.
        has(run("click Steve 32", "click Steve 39", "cmd Steve /rs balance"), "You do not have enough Shards.", "balance: 0 Shards");
    }

    @Test
    void bedrockBuysTheSliderAmountWithinRange() throws Exception {
        shop();
        run("join Alex bedrock", "cmd Steve /rs give Alex 500", "cmd Alex /rs");
        has(run("form Alex 0"), "form Purchase Item", "slider Select Amount 1.0..2304.0");
        // Worked: 3 × 150 is 450, leaving 50 of 500.
        has(run("form Alex 3", "cmd Alex /rs balance", "inv Alex"), "Bought 3 item(s) for 450 Shards", "balance: 50", "0 DIAMOND_SWORD x3");
        // 2305 is outside the slider's range of 1 to 2304.
        has(run("cmd Alex /rs", "form Alex 0", "form Alex 2305"), "Invalid arguments");
        has(run("cmd Alex /rs", "form Alex 0", "form Alex 1"), "You do not have enough Shards.");
        // 345600 is 2304 × 150. With the 3 swords Alex already holds that makes 2307, and the 3
        // beyond 2304 are dropped.
        has(run("cmd Steve /rs give Alex 345600", "cmd Alex /rs", "form Alex 0", "form Alex 2304"), "Alex: dropped DIAMOND_SWORD x3", "Bought 2304");
    }

    @Test
    void placeholdersGiveFormattedAndPlainBalance() throws Exception {
        shop();
        // Worked: 500 plus 1000 gives 1.5k formatted and 1500 raw; an unknown parameter gets no
        // value, so its placeholder stays as written.
        has(run("cmd Steve /rs give Steve 1000", "papi Steve %reliableshard_balance% %reliableshard_balance_raw% %reliableshard_x%"),
                "Steve: 1.5k 1500 %reliableshard_x%");
    }

    @Test
    void apiReadsChangesAndFormatsBalances() throws Exception {
        shop();
        // The plugin runs in its own class loader that looks in its folder first, so the API must
        // be taken from that loader to reach the plugin's live state.
        Class<?> api = Bukkit.getPluginManager().getPlugin("ReliableShard").getClass().getClassLoader()
                .loadClass("me.betting.reliableShard.ReliableShardAPI");
        UUID steve = Player.idOf("Steve");
        api.getMethod("addBalance", UUID.class, int.class).invoke(null, steve, 1000);
        api.getMethod("removeBalance", UUID.class, int.class).invoke(null, steve, 200);
        // Worked: 500 plus 1000 minus 200 is 1300, shown as 1.3k below; the methods are static,
        // hence the null target.
        assertEquals(1300, api.getMethod("getBalance", UUID.class).invoke(null, steve));
        assertEquals("1.3k", api.getMethod("formatCurrency", int.class).invoke(null, 1300));
    }

    @Test
    void shopAndBalancesComeBackAfterRestart() throws Exception {
        shop();
        ItemStack apples = new ItemStack(Material.GOLDEN_APPLE, 3);
        ItemMeta meta = apples.getItemMeta();
        meta.setLore(List.of("Tasty"));
        apples.setItemMeta(meta);
        // Steve is the only player online, so the apples go into his main-hand slot.
        Bukkit.getOnlinePlayers().iterator().next().getInventory().setItem(0, apples);
        run("cmd Steve /rs sell 20", "stop");
        // Only Vault is installed this time; shop and balances must come from the data.yml saved
        // before the stop.
        start("Vault");
        has(run("join Steve", "cmd Steve /rs balance", "cmd Steve /rs"), "balance: 500",
                "10 DIAMOND_SWORD x1 \"Excalibur\"", "11 GOLDEN_APPLE x1 | Tasty |  | Cost: 20 Shards");
        has(run("click Steve 11", "inv Steve"), "0 GOLDEN_APPLE x3 | Tasty");
    }

    @Test
    void messagesComeFromTheChosenLanguageWithEnglishForMissingKeys() throws Exception {
        Files.createDirectories(file("lang"));
        Files.writeString(file("lang/fr-messages.yml"), "balance: \"Solde : %balance% Shards\"\n");
        // The config is written before start, so the plugin reads it on enabling.
        Files.writeString(file("config.yml"), "language: fr\nprefix: '[Shop] '\ncurrency-singular: Gem\ncurrency-plural: Gems\n");
        start("Vault");
        // The French file lacks the permission message, so it comes in English, still with the
        // configured prefix.
        has(run("join Steve", "cmd Steve /rs balance", "cmd Steve /rs rate 1", "cmd Steve /rs convert"),
                "Steve: [Shop] Solde : 0 Gems", "Steve: [Shop] You do not have permission", "Steve: Convert Money to Gems");
        // This config names only a language that has no file, so the prefix and currency go back
        // to their defaults.
        Files.writeString(file("config.yml"), "language: xx\n");
        run("stop");
        has(start("Vault") + run("join Steve", "cmd Steve /rs balance"), "WARNING: Language file not found!", "Your balance: 0 Shards");
    }
}
