package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: whoever sends a command, the console or a player.
 */
public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String name);

}
