/* Stand-in for Bukkit's ChatColor: the colour and format codes the plugin names, written as '§' and a code. */
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), DARK_RED('4'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'),
    WHITE('f'), STRIKETHROUGH('m');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Turns altColorChar followed by a colour or format code into '§' and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("\\Q" + altColorChar + "\\E([0-9a-fA-Fk-oK-OrR])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("\u00a7[0-9a-fA-Fk-oK-OrRxX]", "");
    }
}
