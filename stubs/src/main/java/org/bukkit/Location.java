/* Stand-in for Bukkit's Location: the stand-in server has no world, so a place is only a value to hand on. */
package org.bukkit;

public class Location {
}
