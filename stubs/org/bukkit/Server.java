// Stand-in for a Minecraft server (see README): loads the plug-in that plugin.yml names, holds three worlds
// and runs 20 ticks a second on one thread, where the scheduled tasks and the console's lines both run.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final List<World> worlds = Arrays.asList(new World("world", Material.GRASS, 1, 2),
			new World("world_nether", Material.NETHERRACK, 7, 0), new World("world_the_end", Material.END_STONE, 0, 0));
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private JavaPlugin plugin;

	/** A server whose plugins/ folder lies in the given folder. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equals(name)) {
				return world;
			}
		}
		return null;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** Creates the class that plugin.yml names and enables it. */
	@SuppressWarnings("unchecked")
	public void enable() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")), (Map<String, Map<String, String>>) description.get("commands"));
		plugin.onEnable();
	}

	/** The player of that name, who joins in the first world when first named. */
	public Player join(String name) {
		Player player = players.get(name);
		if (player == null) {
			World world = worlds.get(0);
			player = new Player(name, new Location(world, 0, world.getHighestBlockYAt(0, 0), 0));
			players.put(name, player);
			System.out.println(name + " joined " + world.getName());
		}
		return player;
	}

	/** Runs a console line: "NAME: /command args" as that player, "op NAME", "stop", or a command as the console. */
	public boolean line(String line) {
		int colon = line.indexOf(": /");
		if (line.trim().equals("stop")) {
			// Only calls onDisable; the plug-in's scheduled tasks keep running, unlike Bukkit.
			plugin.onDisable();
			return false;
		} else if (line.startsWith("op ")) {
			join(line.substring(3).trim()).setOp(true);
		} else if (colon > 0) {
			dispatch(join(line.substring(0, colon).trim()), line.substring(colon + 3));
		} else {
			dispatch(console, line.trim().replaceFirst("^/", ""));
		}
		return true;
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.enable();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line = lines.poll(); line != null; line = lines.poll()) {
				if (!server.line(line)) {
					System.exit(0);
				}
			}
			server.scheduler.tick();
			Thread.sleep(50);
		}
	}
}
