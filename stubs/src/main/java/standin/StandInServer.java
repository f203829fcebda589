package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, not a real one: three worlds, a console holding every permission,
 * players with none, and ticks 20 a second. It loads each plug-in jar in its own class loader, reads its
 * plugin.yml, registers its commands and enables it. Console lines: a command; "join NAME WORLD";
 * "as NAME LINE" to handle LINE as that player; "tab LINE" to print the completions; "stop".
 */
public class StandInServer {

	public static StandInServer current;

	public final List<World> worlds = new ArrayList<>();
	public final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final List<Task> tasks = new ArrayList<>();
	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private long tick;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		console = new CommandSender() {
			public void sendMessage(String message) {
				out.println(message);
			}

			public boolean hasPermission(String name) {
				return true;
			}
		};
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			List<Player> inWorld = new ArrayList<>();
			worlds.add(new World() {
				public String getName() {
					return name;
				}

				public List<Player> getPlayers() {
					return inWorld;
				}
			});
		}
		current = this;
	}

	public static class Task implements BukkitTask {
		final Runnable runnable;
		final long period;
		long next;
		public boolean cancelled;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	/**
	 * A period of 0 runs the task once.
	 */
	public Task schedule(Runnable runnable, long delay, long period) {
		Task task = new Task(runnable, tick + delay, period);
		tasks.add(task);
		return task;
	}

	public void tick() {
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.cancelled) {
				tasks.remove(task);
			} else if (task.next == tick) {
				task.runnable.run();
				task.next += task.period;
				if (task.period == 0) {
					tasks.remove(task);
				}
			}
		}
	}

	public int broadcast(String message) {
		for (World w : worlds) {
			for (Player p : w.getPlayers()) {
				p.sendMessage(message);
			}
		}
		console.sendMessage(message);
		return players.size() + 1;
	}

	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			// Without usage the command gets null and a false result prints nothing; Bukkit
			// defaults the usage to a slash and the name.
			commands.put(command.getKey(), new PluginCommand((String) command.getValue().get("usage")));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public boolean handle(String line) {
		return handle(console, line);
	}

	/**
	 * Returns false on "stop". A line that fails is reported, as a real server reports a failing command.
	 */
	private boolean handle(CommandSender sender, String line) {
		String[] words = line.split(" ", 3);
		try {
			switch (words[0]) {
			case "stop":
				return false;
			case "join":
				join(words[1], words[2]);
				break;
			case "as":
				return handle(players.get(words[1]), words[2]);
			case "tab":
				words = line.substring(4).split(" ", -1);
				out.println(command(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length)));
				break;
			default:
				words = line.split(" ");
				PluginCommand command = command(words[0]);
				if (command == null) {
					sender.sendMessage("Unknown command");
				} else {
					command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				}
			}
		} catch (RuntimeException e) {
			out.println("An internal error occurred: " + e);
		}
		return true;
	}

	private PluginCommand command(String label) {
		return commands.get(label.toLowerCase());
	}

	private void join(String name, String world) {
		Player player = new Player() {
			public void sendMessage(String message) {
				out.println("[to " + name + "] " + message);
			}

			// Every node is refused, while Bukkit grants players nodes whose plugin.yml default is
			// true.
			public boolean hasPermission(String permission) {
				return false;
			}
		};
		Bukkit.getWorld(world).getPlayers().add(player);
		players.put(name, player);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		for (String jar : args) {
			server.load(new File(jar));
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line = lines.poll(); line != null; line = lines.poll()) {
				if (!server.handle(line)) {
					return;
				}
			}
			server.tick();
			Thread.sleep(50);
		}
	}

}
