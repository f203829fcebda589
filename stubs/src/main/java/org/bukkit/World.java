package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API: a world, by name, with the players in it.
 */
public interface World {

	String getName();

	List<Player> getPlayers();

}
