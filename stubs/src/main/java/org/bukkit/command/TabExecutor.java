package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: an executor that also completes.
 */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
