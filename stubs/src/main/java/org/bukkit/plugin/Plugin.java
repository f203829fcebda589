package org.bukkit.plugin;

/**
 * Stand-in for the Bukkit API: what tasks are scheduled for.
 */
public interface Plugin {
}
