/* Stand-in for Bukkit's Plugin: what the server has installed. */
package org.bukkit.plugin;

public interface Plugin {
}
