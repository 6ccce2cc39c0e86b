/*
 * Stand-in for Bukkit's Server and for the host program itself: it loads one plugin by its plugin.yml in a working
 * folder, with other plugins named as installed (an economy is registered when "Vault" is), lets Java and Bedrock
 * players join and act, and stops. Its console (main) plays the server and its players, one verb a line; exec runs
 * a line and returns what the plugin did.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.Form;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** What happened since the last exec returned: players' messages, sounds and forms, and logged lines. */
    public final List<String> out = new ArrayList<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<Player, String> shown = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final File folder;
    private JavaPlugin plugin;

    public Server(File folder, Collection<String> installed) {
        this.folder = folder;
        // Each new Server replaces the one Bukkit hands out, which lets a test start again; Bukkit
        // itself refuses to set its server a second time.
        Bukkit.setServer(this);
        for (String name : installed) pluginManager.plugins.put(name, new Plugin() { });
        // Naming Vault alone registers an Economy here; on a real server the Economy service comes
        // from an economy plugin registered through Vault.
        if (installed.contains("Vault")) servicesManager.register(Economy.class, new Economy());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /**
     * Loads the plugin from a jar or a classes folder in a class loader of its own, as a server does, and enables
     * it. Its data folder is plugins/name under the working folder.
     */
    @SuppressWarnings("unchecked")
    public void load(File location) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {location.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        // Plugin log records go only into out, as "[name] LEVEL: message", not to a server
        // console.
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.add("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, ?> commands = (Map<String, ?>) description.getOrDefault("commands", Map.of());
        plugin.init(this, new File(folder, "plugins/" + name), logger, commands.keySet());
        pluginManager.plugins.put(name, plugin);
        plugin.onEnable();
    }

    public void stop() {
        pluginManager.disablePlugin(plugin);
    }

    /** Runs one console line and returns what followed, each line led by the player's name. */
    public String exec(String line) {
        String[] words = line.strip().split(" +");
        String[] head = line.stripLeading().split(" ", 3);
        String rest = head.length > 2 ? head[2] : "";
        try {
            if (!words[0].isEmpty() && !words[0].startsWith("#")) run(words, rest);
        } catch (Exception e) {
            out.add("error: " + e);
        }
        for (Player p : players.values()) {
            InventoryView view = p.view;
            String now = view == null ? null : render(p, view.getTitle(), view.getTopInventory());
            if (!Objects.equals(now, shown.put(p, now))) out.add(now == null ? p.getName() + ": closed" : now);
        }
        String text = String.join("\n", out);
        out.clear();
        return text;
    }

    private void run(String[] words, String rest) throws Exception {
        if (words[0].equals("stop")) {
            stop();
            return;
        }
        if (words[0].equals("join")) {
            Player joined = new Player(words[1], Player.idOf(words[1]));
            joined.bedrock = words.length > 2 && words[2].equals("bedrock");
            players.put(words[1], joined);
            return;
        }
        Player p = words.length > 1 ? players.get(words[1]) : null;
        if (p == null && List.of("op", "perm", "money", "hold", "cmd", "tab", "click", "form", "papi", "inv").contains(words[0])) {
            out.add("unknown player " + (words.length > 1 ? words[1] : ""));
            return;
        }
        switch (words[0]) {
            case "op" -> p.op = true;
            case "perm" -> p.permissions.add(words[2]);
            case "money" -> {
                Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
                if (words.length > 2) economy.withdrawPlayer(p, economy.getBalance(p) - Double.parseDouble(words[2]));
                p.tell(String.format("money %.2f", economy.getBalance(p)));
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 4, words.length)));
                    item.setItemMeta(meta);
                }
                p.getInventory().setItem(0, item);
            }
            case "cmd", "tab" -> {
                String[] parts = rest.replaceFirst("^/", "").split(" ", words[0].equals("tab") ? -1 : 0);
                PluginCommand command = plugin.getCommand(parts[0]);
                String[] args = Arrays.copyOfRange(parts, 1, parts.length);
                if (command == null || command.getExecutor() == null) p.tell("unknown command /" + parts[0]);
                else if (words[0].equals("cmd")) command.getExecutor().onCommand(p, command, parts[0], args);
                else p.tell("tab " + command.getTabCompleter().onTabComplete(p, command, parts[0], args));
            }
            case "click" -> click(p, Integer.parseInt(words[2]), words.length > 3 && words[3].equals("shift"));
            case "form" -> {
                Form form = p.form;
                p.form = null;
                if (form == null) p.tell("no form open");
                else form.respond(Arrays.copyOfRange(words, 2, words.length));
            }
            case "papi" -> p.tell(PlaceholderAPI.setPlaceholders(p, rest));
            case "inv" -> out.add(render(p, "inventory", p.getInventory()));
            default -> out.add("unknown verb " + words[0]);
        }
    }

    /**
     * Fires a click on a raw slot of the player's open inventory; a click that no listener cancels lets the player
     * take the item of the open inventory, as a server does.
     */
    public void click(Player p, int rawSlot, boolean shift) {
        InventoryView view = p.view;
        if (view == null) {
            p.tell("no inventory open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, p, rawSlot, shift);
        pluginManager.callEvent(event);
        ItemStack item = event.getCurrentItem();
        // Unlike a real server, where a click puts the item on the cursor or moves it according to
        // the click type, an uncancelled click here always moves the whole stack from the top
        // inventory into the player's inventory, shift or not.
        if (event.isCancelled() || item == null || event.getClickedInventory() != view.getTopInventory()) return;
        view.getTopInventory().setItem(rawSlot, null);
        p.getInventory().addItem(item);
    }

    /** The title, then each slot that isn't a filler pane: slot, material, amount, name and lore. */
    private static String render(Player p, String title, Inventory inventory) {
        StringBuilder text = new StringBuilder(p.getName() + ": " + ChatColor.stripColor(title));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.BLACK_STAINED_GLASS_PANE) continue;
            text.append('\n').append(p.getName()).append(":   ").append(slot).append(' ').append(item.getType()).append(" x").append(item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) text.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.hasLore()) for (String line : meta.getLore()) text.append(" | ").append(line);
        }
        return ChatColor.stripColor(text.toString());
    }

    /** Starts the console: the plugin jar, then the names of the other installed plugins. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), List.of(args).subList(1, args.length));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; ; line = Objects.requireNonNullElse(in.readLine(), "stop")) {
            String output = server.exec(line);
            if (!output.isEmpty()) System.out.println(output);
            if (line.strip().equals("stop")) return;
        }
    }
}
