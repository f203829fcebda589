package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Stand-in for the Bukkit API: a runnable scheduled once on the stand-in server's ticks, 20 a second.
 */
public abstract class BukkitRunnable implements Runnable {

	private StandInServer.Task task;

	public BukkitTask runTask(Plugin plugin) {
		return schedule(1, 0);
	}

	/**
	 * Runs after delay ticks (at least one), then every period ticks (at least one).
	 */
	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return schedule(Math.max(delay, 1), Math.max(period, 1));
	}

	private BukkitTask schedule(long delay, long period) {
		if (task != null) {
			throw new IllegalStateException("Already scheduled");
		}
		task = StandInServer.current.schedule(this, delay, period);
		return task;
	}

	public void cancel() {
		scheduled().cancelled = true;
	}

	public boolean isCancelled() {
		return scheduled().cancelled;
	}

	private StandInServer.Task scheduled() {
		if (task == null) {
			throw new IllegalStateException("Not scheduled yet");
		}
		return task;
	}

}
