package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: the command handed to executors and tab completers.
 */
public abstract class Command {
}
