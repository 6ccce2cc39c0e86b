/* Stand-in for Bukkit's Material: the ones the plugin names and a few items to sell. */
package org.bukkit;

public enum Material {
    AIR, BLACK_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_WOOL, GREEN_WOOL, PAPER,
    DIAMOND, DIAMOND_SWORD, GOLDEN_APPLE, COOKED_BEEF
}
