/*
 * Loads the chat messages for the language set in config. It first copies any of the bundled
 * language files that are missing into the plugin's "lang" folder. The bundled English file is
 * attached as defaults to the loaded messages. Each message then has the configured currency names
 * swapped in before "&" colour codes are translated.
 */
package me.betting.reliableShard;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {
    private final ReliableShard plugin;
    private FileConfiguration langConfig;

    public LanguageManager(ReliableShard plugin) {
        this.plugin = plugin;
        // Messages are loaded as soon as the manager is built, so getMsg works right after
        // construction.
        loadLang();
    }

    public void loadLang() {
        File langFolder = new File(plugin.getDataFolder(), "lang");

        if (!langFolder.exists())
            langFolder.mkdirs();

        String[] supportedLangs = {"en", "tl", "jp", "zh", "fr", "de", "id"};
        for (String l : supportedLangs) {
            File f = new File(langFolder, l + "-messages.yml");
            if (!f.exists()) {
                try {
                    plugin.saveResource("lang/" + l + "-messages.yml", false);
                } catch (IllegalArgumentException e) {
                    // Resource not bundled in the jar; skip it
                }
            }
        }

        // A missing file only logs a warning, and loading still goes on with that path.
        String lang = plugin.getConfig().getString("language", "en");
        File langFile = new File(langFolder, lang + "-messages.yml");

        if (!langFile.exists()) {
            plugin.getLogger().warning("Language file not found!");
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);

        try {
            InputStream defLangStream = plugin.getResource("lang/en-messages.yml");
            if (defLangStream != null) {
                langConfig.setDefaults(YamlConfiguration.loadConfiguration(
                        new InputStreamReader(defLangStream, StandardCharsets.UTF_8)));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces longer words before shorter ones. "Shards" must go before "Shard", or a plural such
     * as "Rubies" would come out as "Rubys".
     */
    private String applyCurrencyName(String message) {
        String singular = plugin.getConfig().getString("currency-singular", "Shard");
        String plural = plugin.getConfig().getString("currency-plural", "Shards");

        return message
                .replace("Shards", plural)
                .replace("Shard", singular)
                .replace("shards", plural.toLowerCase())
                .replace("shard", singular.toLowerCase());
    }

    public String getMsg(String path) {
        String prefix = plugin.getConfig().getString("prefix", "&8[&bReliableShard&8] ");
        // Callers fill in %placeholders% after this returns, so the values they insert, such as
        // player names, are not touched by the currency swap.
        String message = langConfig.getString(path, "&cMissing language key: " + path);
        // The prefix is joined on first, so it also gets currency names and colour codes applied.
        return ChatColor.translateAlternateColorCodes('&', applyCurrencyName(prefix + message));
    }

    public String getRawMsg(String path) {
        String message = langConfig.getString(path, "&cMissing language key: " + path);
        return ChatColor.translateAlternateColorCodes('&', applyCurrencyName(message));
    }
}
