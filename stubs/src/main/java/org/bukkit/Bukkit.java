package org.bukkit;

import java.util.List;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API: the static calls MessagesX makes, answered by the stand-in server.
 */
public final class Bukkit {

	public static List<World> getWorlds() {
		return StandInServer.current.worlds;
	}

	public static World getWorld(String name) {
		for (World w : getWorlds()) {
			if (w.getName().equalsIgnoreCase(name)) {
				return w;
			}
		}
		return null;
	}

	public static int broadcastMessage(String message) {
		return StandInServer.current.broadcast(message);
	}

}
