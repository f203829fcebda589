/*
 * Runs two repeating chat broadcasters and registers the command handler on enable. The static
 * fields task and worldTask hold the current global and per-world runnables. scheduleNew and
 * scheduleNewWorld replace one of them only once it has been cancelled, so callers cancel first
 * and then schedule. On each run a broadcaster fills any missing config keys, then sends a random
 * Global entry to everyone, or one random entry per world to that world's players, with & color
 * codes translated. Intervals are seconds, turned into timer periods of value * 20 ticks.
 */
package us.mivolor.messagesx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import us.mivolor.messagesx.commands.Messages;

public class MessagesX extends JavaPlugin {
	
	/**
	 * Prefixes msg with a yellow and red [MessagesX] tag and shows the text in dark aqua; the
	 * command handler sends its error replies through it.
	 */
	public static void sendPluginMessage(CommandSender sender, String msg) {
		sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.RED + "MessagesX" + ChatColor.YELLOW + "] " + ChatColor.DARK_AQUA + msg);
	}

	/**
	 * Schedules a one-tick check, not the timer itself. If MessagesX.task is cancelled when the
	 * check runs, a new global broadcaster is stored in that field and started with no delay and a
	 * period of value * 20 ticks, so 30 gives 600 ticks. Otherwise the check schedules itself
	 * again for the next tick and keeps polling.
	 */
	@SuppressWarnings("deprecation")
	public void scheduleNew(int value) {
		MessagesX plugin = this;
		BukkitRunnable task = new BukkitRunnable() {

			public void run() {
				
				if (MessagesX.task.isCancelled()) {
					MessagesX.task = new BukkitRunnable(){
						
						public void run() {
							MessagesX plugin = MessagesX.getPlugin(MessagesX.class);
							FileConfiguration config = plugin.getConfig();

							if (!config.isConfigurationSection("Messages")) {
								config.createSection("Messages");
							}

							ConfigurationSection messages = config.getConfigurationSection("Messages");
							if (!config.isInt("GlobalMessagesInterval")) {
								config.set("GlobalMessagesInterval", 30);
							}
							if (!config.isInt("WorldMessagesInterval")) {
								config.set("WorldMessagesInterval", 30);
							}

							if (!messages.isList("Global")) {
								messages.set("Global", new ArrayList<String>());
							}

							for (World w : Bukkit.getWorlds()) {
								if (!messages.isList(w.getName())) {
									messages.set(w.getName(), new ArrayList<String>());
								}
							}

							List<String> global = messages.getStringList("Global");

							// An empty Global list skips this run's broadcast but the timer keeps
							// going, so entries added later are picked up on a following run.
							if (global.size() < 1) {
								return;
							}

							String globalMsg = global.get(r.nextInt(global.size()));
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', globalMsg));
						}

					};
					MessagesX.task.runTaskTimer(plugin, 0, value * 20);
				} else {
					scheduleNew(value);
				}

			}

		};
		task.runTask(plugin);
	}
	
	/**
	 * Same polling scheme as scheduleNew, applied to MessagesX.worldTask; the timer it installs
	 * picks a message separately for each loaded world.
	 */
	@SuppressWarnings("deprecation")
	public void scheduleNewWorld(int value) {
		MessagesX plugin = this;
		BukkitRunnable worldTask = new BukkitRunnable() {

			public void run() {
				
				if (MessagesX.worldTask.isCancelled()) {
					MessagesX.worldTask = new BukkitRunnable(){
						
						public void run() {
							MessagesX plugin = MessagesX.getPlugin(MessagesX.class);
							FileConfiguration config = plugin.getConfig();
							
							if (!config.isConfigurationSection("Messages")) {
								config.createSection("Messages");
							}
							
							ConfigurationSection messages = config.getConfigurationSection("Messages");
							if (!config.isInt("GlobalMessagesInterval")) {
								config.set("GlobalMessagesInterval", 30);
							}
							if (!config.isInt("WorldMessagesInterval")) {
								config.set("WorldMessagesInterval", 30);
							}

							if (!messages.isList("Global")) {
								messages.set("Global", new ArrayList<String>());
							}
							
							for (World w : Bukkit.getWorlds()) {
								if (!messages.isList(w.getName())) {
									messages.set(w.getName(), new ArrayList<String>());
								}
								
								List<String> world = messages.getStringList(w.getName());
								
								// A world with no entries is skipped this run, while the other
								// worlds are still served.
								if (world.size() < 1) {
									continue;
								}
								
								// One random pick per world, sent to every player in that world.
								String worldMsg = world.get(r.nextInt(world.size()));
								for (Player p : w.getPlayers()) {
									p.sendMessage(ChatColor.translateAlternateColorCodes('&', worldMsg));
								}
							}
						}
						
					};
					MessagesX.worldTask.runTaskTimer(plugin, 0, value * 20);
				} else {
					scheduleNewWorld(value);
				}
				
			}

		};
		worldTask.runTask(plugin);
	}

	public void onEnable() {
		new Messages(this);
		FileConfiguration config = this.getConfig();
		
		// isCancelled and cancel on a BukkitRunnable that was never scheduled throw, so the
		// placeholder is scheduled first and then cancelled. The cancel is what lets scheduleNew
		// install the real broadcaster. Running it once first fills the keys read below.
		MessagesX.task.run();
		MessagesX.task.runTask(this);
		MessagesX.task.cancel();
		
		// The interval is read only here; if the key was missing, task.run() set it to 30, which
		// gives a 600-tick period.
		scheduleNew(config.getInt("GlobalMessagesInterval"));
		
		// No fill run is needed here because task.run() already added the keys, but the runnable
		// is scheduled and cancelled the same way so scheduleNewWorld will replace it.
		MessagesX.worldTask.runTask(this);
		MessagesX.worldTask.cancel();
		
		scheduleNewWorld(config.getInt("WorldMessagesInterval"));

		// Writes the defaults added by task.run() to the config file.
		this.saveConfig();

	}

	/**
	 * Shared by every broadcaster built in this class to choose a message index.
	 */
	static Random r = new Random();
	/**
	 * Placeholder that only fills missing config keys: the Messages section, both intervals
	 * (default 30), the Global list and one list per world. onEnable runs it once, then schedules
	 * and cancels it.
	 */
	public static BukkitRunnable task = new BukkitRunnable(){
		
		public void run() {
			MessagesX plugin = MessagesX.getPlugin(MessagesX.class);
			FileConfiguration config = plugin.getConfig();

			if (!config.isConfigurationSection("Messages")) {
				config.createSection("Messages");
			}

			ConfigurationSection messages = config.getConfigurationSection("Messages");
			if (!config.isInt("GlobalMessagesInterval")) {
				config.set("GlobalMessagesInterval", 30);
			}
			if (!config.isInt("WorldMessagesInterval")) {
				config.set("WorldMessagesInterval", 30);
			}

			if (!messages.isList("Global")) {
				messages.set("Global", new ArrayList<String>());
			}

			for (World w : Bukkit.getWorlds()) {
				if (!messages.isList(w.getName())) {
					messages.set(w.getName(), new ArrayList<String>());
				}
			}
		}

	};
	
	/**
	 * Empty runnable that onEnable schedules and cancels, so scheduleNewWorld finds it cancelled
	 * and puts the real per-world broadcaster in its place.
	 */
	public static BukkitRunnable worldTask = new BukkitRunnable() {
		
		public void run() {
			
		}
		
	};

}
