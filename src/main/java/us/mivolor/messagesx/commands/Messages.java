/*
 * Handles the messages command and its tab completion, editing the Global and per-world message
 * lists and the two interval keys in the plugin config. A successful subcommand ends at the shared
 * saveConfig call, while validation failures return false before it, so nothing is written. The
 * interval subcommand cancels the runnable held in MessagesX.task or MessagesX.worldTask. It then
 * calls this class's own scheduleNew or scheduleNewWorld, which wait for that cancellation before
 * installing a timer at the new period. Broadcasters reread the lists from the config on each run,
 * so edits show up on their next run.
 */
package us.mivolor.messagesx.commands;

import static us.mivolor.messagesx.MessagesX.sendPluginMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.mivolor.messagesx.MessagesX;

public class Messages implements TabExecutor {

	protected MessagesX plugin;

	/**
	 * Registers this instance as both executor and tab completer of the messages command;
	 * MessagesX.onEnable constructs it.
	 */
	public Messages(MessagesX plugin) {
		this.plugin = plugin;
		plugin.getCommand("messages").setExecutor(this);
		plugin.getCommand("messages").setTabCompleter(this);
	}

	static Random r = new Random();
	
	/**
	 * Same polling scheme as MessagesX.scheduleNew, using this handler's plugin field. A one-tick
	 * check reschedules itself every tick until MessagesX.task is cancelled, then stores and
	 * starts a global broadcaster with a period of value * 20 ticks.
	 */
	@SuppressWarnings("deprecation")
	public void scheduleNew(int value) {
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

							if (global.size() < 1) {
								return;
							}

							String globalMsg = global.get(r.nextInt(global.size()));
							Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', globalMsg));
						}

					};
					// Delay 0 sends a message at once after an interval change; a value of 15
					// gives a 300-tick period.
					MessagesX.task.runTaskTimer(plugin, 0, value * 20);
				} else {
					scheduleNew(value);
				}

			}

		};
		task.runTask(plugin);
	}
	
	/**
	 * Per-world counterpart of scheduleNew, waiting on MessagesX.worldTask. Each run sends one
	 * random entry of a world's list to that world's players and skips worlds whose list is empty.
	 */
	@SuppressWarnings("deprecation")
	public void scheduleNewWorld(int value) {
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
								
								if (world.size() < 1) {
									continue;
								}
								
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

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Returning false also makes the server reply with the command's usage text.
		if (args.length < 1) {
			sendPluginMessage(sender, ChatColor.RED + "Please provide valid arguments.");
			return false;
		}

		// Used by list, add and remove; the fill run in onEnable creates the section when it is
		// missing.
		ConfigurationSection messages = plugin.getConfig().getConfigurationSection("Messages");

		// Subcommand names match in any case. An unknown name skips every case and still reaches
		// the save and returns true.
		switch (args[0].toLowerCase()) {
		case "reload" :
			
			if (!sender.hasPermission("messagesx.reload")) {
				sendPluginMessage(sender, ChatColor.RED + "You do not have permission to use this command.");
				return false;
			}
			
			// Reload rereads the file and writes it back. The lists take effect on the next
			// broadcast, but running timers keep their periods because the interval keys are read
			// only in onEnable.
			sender.sendMessage(ChatColor.GREEN + "Reloading...");
			plugin.reloadConfig();
			plugin.saveConfig();
			sender.sendMessage(ChatColor.GREEN + "Successfully reloaded MessagesX. The JAR has not been updated.");
			
			break;
		case "list" :

			if (!sender.hasPermission("messagesx.msg.list")) {
				sendPluginMessage(sender, ChatColor.RED + "You do not have permission to use this command.");
				return false;
			}

			if (args.length < 2) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide a valid messages list to fetch.");
				return false;
			}

			// Accepts a loaded world name or global in any case and rejects anything else, so the
			// world branch below finds a world.
			if (Bukkit.getWorld(args[1]) == null && !args[1].equalsIgnoreCase("global")) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide a valid messages list to fetch.");
				return false;
			}

			if (args[1].equalsIgnoreCase("global")) {
				List<String> globalList = messages.getStringList("Global");
				String list = "";
				for (int i = 0; i < globalList.size(); i++) {
					String line = globalList.get(i);

					// add stores each word followed by a space, so an entry such as hi there has
					// one trailing space; this drops that last space before display.
					if (line.endsWith(" ")) {
						StringBuilder b = new StringBuilder(line);
						b.replace(line.lastIndexOf(" "), line.lastIndexOf(" ") + 1, "");
						line = b.toString();
					}
					
					// Each entry starts on a new line and is numbered from 1, the numbering remove
					// expects; an empty list sends an empty string.
					list += "\n" + ChatColor.GOLD + Integer.toString(i + 1) + ChatColor.GREEN + " - \"" + ChatColor.translateAlternateColorCodes('&', line) + ChatColor.GREEN + "\"";

				}

				sender.sendMessage(list);
			} else {
				World w = Bukkit.getWorld(args[1]);
				List<String> worldList = messages.getStringList(w.getName());
				String list = "";
				for (int i = 0; i < worldList.size(); i++) {
					String line = worldList.get(i);

					list += "\n" + ChatColor.GOLD + Integer.toString(i + 1) + ChatColor.GREEN + " - \"" + ChatColor.translateAlternateColorCodes('&', line) + ChatColor.GREEN + "\"";

				}

				sender.sendMessage(list);
			}

			break;
		case "add" :
			if (!sender.hasPermission("messagesx.msg.add")) {
				sendPluginMessage(sender, ChatColor.RED + "You do not have permission to use this command.");
				return false;
			}

			if (args.length < 2) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide valid arguments.");
				return false;
			}

			if (args[1].equalsIgnoreCase("global")) {

				if (args.length < 3) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a message.");
					return false;
				}

				// Joins the words after global with a space after each, so add global Hello &aall
				// stores Hello &aall with one trailing space; color codes stay untranslated until
				// display.
				String msg = "";
				for (int i = 2; i < args.length; i++) {
					msg += args[i] + " ";
				}

				List<String> globalList = messages.getStringList("Global");
				globalList.add(msg);
				// Writes the edited list back under the same key before the save at the end of
				// onCommand.
				messages.set("Global", globalList);
				sender.sendMessage(ChatColor.GREEN + "Successfully added message.");
			} else {

				if (Bukkit.getWorld(args[1]) == null) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a valid world.");
					return false;
				}

				// With no words after the world name, the loop does not run and msg stays empty.
				String msg = "";
				for (int i = 2; i < args.length; i++) {
					msg += args[i] + " ";
				}

				World w = Bukkit.getWorld(args[1]);
				// The key is the world's own name from getWorld, matching the keys the
				// broadcasters create for each world.
				List<String> worldList = messages.getStringList(w.getName());
				worldList.add(msg);
				messages.set(w.getName(), worldList);
				sender.sendMessage(ChatColor.GREEN + "Successfully added message.");

			}

			break;
		case "remove" :

			if (!sender.hasPermission("messagesx.msg.remove")) {
				sendPluginMessage(sender, ChatColor.RED + "You do not have permission to use this command.");
				return false;
			}

			if (args.length < 2) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide valid arguments.");
				return false;
			}

			if (args[1].equalsIgnoreCase("global")) {

				if (args.length < 3) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a message.");
					return false;
				}

				List<String> globalList = messages.getStringList("Global");

				// The index is 1-based as shown by list, so remove global 2 deletes position 1. A
				// non-number or out-of-range index returns from a catch before set and save,
				// leaving the list unchanged.
				try {
					globalList.remove(Integer.parseInt(args[2]) - 1);
					sender.sendMessage(ChatColor.GREEN + "Successfully removed message.");
				} catch (NumberFormatException e) {
					sendPluginMessage(sender, ChatColor.RED + "Pleae provide a valid index.");
					return false;
				} catch (IndexOutOfBoundsException e) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a valid index.");
					return false;
				}

				messages.set("Global", globalList);

			} else {

				if (Bukkit.getWorld(args[1]) == null) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a valid world.");
					return false;
				}

				World w = Bukkit.getWorld(args[1]);
				List<String> worldList = messages.getStringList(w.getName());

				// With no index argument, args[2] throws ArrayIndexOutOfBoundsException, a
				// subclass of IndexOutOfBoundsException, so the second catch sends the invalid
				// index reply.
				try {
					worldList.remove(Integer.parseInt(args[2]) - 1);
					sender.sendMessage(ChatColor.GREEN + "Successfully removed message.");
				} catch (NumberFormatException e) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a valid index.");
					return false;
				} catch (IndexOutOfBoundsException e) {
					sendPluginMessage(sender, ChatColor.RED + "Please provide a valid index.");
					return false;
				}

				messages.set(w.getName(), worldList);

			}

			break;
		case "interval" :

			if (!sender.hasPermission("messagesx.msg.interval")) {
				sendPluginMessage(sender, ChatColor.RED + "You do not have permission to use this command.");
				return false;
			}

			if (args.length < 2) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide valid arguments.");
				return false;
			}

			if (args.length < 3) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide global or worlds.");
				return false;
			}

			// parseInt runs inside set, before the reply and the cancel, so a non-number leaves
			// the config and the running timer untouched.
			try {

				if (args[1].equalsIgnoreCase("global")) {

					plugin.getConfig().set("GlobalMessagesInterval", Integer.parseInt(args[2]));
					sender.sendMessage(ChatColor.GREEN + "Successfully set global messages interval to " + ChatColor.GOLD + args[2]);

					// Cancel comes first because scheduleNew installs the new timer only once it
					// sees this task cancelled; until then its check keeps rescheduling itself
					// every tick. A value of 10 seconds becomes a 200-tick period.
					MessagesX.task.cancel();
					scheduleNew(Integer.parseInt(args[2]));
				} else if (args[1].equalsIgnoreCase("worlds")) {

					plugin.getConfig().set("WorldMessagesInterval", Integer.parseInt(args[2]));
					sender.sendMessage(ChatColor.GREEN + "Successfully set world messages interval to " + ChatColor.GOLD + args[2]);

					// Same order for the per-world timer; the keyword is worlds, not world.
					MessagesX.worldTask.cancel();
					scheduleNewWorld(Integer.parseInt(args[2]));
				} else {
					sendPluginMessage(sender, ChatColor.RED + "Please provide global or worlds.");
					return false;
				}

			} catch (NumberFormatException e) {
				sendPluginMessage(sender, ChatColor.RED + "Please provide valid arguments.");
				return false;
			}

			break;
		}
		
		plugin.saveConfig();
		return true;
	}
	
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

		List<String> suggestions = new ArrayList<>();

		// For the first argument, only subcommands the sender has permission for are offered.
		if (args.length == 1) {
			
			if (sender.hasPermission("messagesx.reload")) {
				suggestions.add("reload");
			}
			
			if (sender.hasPermission("messagesx.msg.add")) {
				suggestions.add("add");
			}

			if (sender.hasPermission("messagesx.msg.remove")) {
				suggestions.add("remove");
			}

			if (sender.hasPermission("messagesx.msg.interval")) {
				suggestions.add("interval");
			}

			if (sender.hasPermission("messagesx.msg.list")) {
				suggestions.add("list");
			}

			return suggestions;
		} else if (args.length == 2) {
			String argument = args[0].toLowerCase();
			// add, remove and list take global or a loaded world name as their second argument.
			if (argument.equalsIgnoreCase("add") || argument.equalsIgnoreCase("remove") || argument.equalsIgnoreCase("list")) {

				suggestions.add("global");

				for (World w : Bukkit.getWorlds()) {
					suggestions.add(w.getName());
				}

				return suggestions;
			} else if (argument.equalsIgnoreCase("interval")) {
				// interval has no early return and reaches the final return with these two
				// entries.
				suggestions.addAll(Arrays.asList("worlds", "global"));
			}
		} else if (args.length == 3) {
			String argument = args[0].toLowerCase();

			if (argument.equalsIgnoreCase("remove")) {
				// Offers the stored message texts of the list named by args[1]. The key is used
				// exactly as typed, so the global list is found only when spelled Global.
				List<String> list = plugin.getConfig().getConfigurationSection("Messages").getStringList(args[1]);

				if (list == null) {
					return null;
				} else {
					return list;
				}
			}
		}

		// Argument counts above three, and second or third arguments for other subcommands, get an
		// empty list.
		return suggestions;

	}

}
