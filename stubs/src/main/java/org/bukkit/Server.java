// Stand-in for a Bukkit server (org.bukkit.Server and the program that runs it): one world, the
// players online, the plug-ins in plugins/, their scheduler and services, and a console.
//
// Started in a folder (java -jar stubs-1.0-server.jar), it loads and enables every jar in
// plugins/, ticks 20 times a second, hands each console line to the plug-in command it names,
// and on "stop" disables the plug-ins and exits.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Logger logger = Logger.getLogger("Minecraft");
	private final List<World> worlds = new ArrayList<World>();
	private final List<Player> online = new CopyOnWriteArrayList<Player>();
	private final PluginManager pluginManager;
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println(message);
		}
	};

	/** A server in the given folder, with the world "world"; it becomes Bukkit's server. */
	public Server(File folder) {
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
		worlds.add(new World("world"));
		Bukkit.setServer(this);
	}

	public Logger getLogger() {
		return logger;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** The address the server binds to: empty, all of this machine's. */
	public String getIp() {
		return "";
	}

	public String getName() {
		return "StandInServer";
	}

	public String getVersion() {
		return "1.0 (stand-in)";
	}

	public String getBukkitVersion() {
		return "1.4.7-R1.0";
	}

	public boolean getOnlineMode() {
		return true;
	}

	/** A player logs in at the world's origin and joins. */
	public Player join(String name) {
		Player player = new Player(name, new Location(worlds.get(0), 0, 64, 0));
		pluginManager.callEvent(new PlayerLoginEvent(player, PlayerLoginEvent.Result.ALLOWED));
		online.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** One tick: the worlds' clocks advance and the due sync tasks run. */
	public void tick() {
		for (World w : worlds) {
			w.tick();
		}
		scheduler.heartbeat();
	}

	/** Runs a command line as the sender typed it, through an enabled plug-in's command. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		for (Plugin p : pluginManager.getPlugins()) {
			PluginCommand command = ((JavaPlugin) p).getCommand(words[0]);
			if (command != null && p.isEnabled()) {
				return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
		return false;
	}

	/** Disables every plug-in. */
	public void shutdown() {
		for (Plugin p : pluginManager.getPlugins()) {
			pluginManager.disablePlugin(p);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		List<Plugin> loaded = new ArrayList<Plugin>();
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				loaded.add(server.pluginManager.loadPlugin(jar));
			} catch (Exception e) {
				server.logger.log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		for (Plugin p : loaded) {
			server.pluginManager.enablePlugin(p);
		}
		server.logger.info("Done; type \"stop\" to stop the server");

		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				server.logger.log(Level.WARNING, "Console closed", e);
			}
		}, "Console");
		reader.setDaemon(true);
		reader.start();

		while (true) {
			long start = System.currentTimeMillis();
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.logger.info("Stopping the server");
					server.shutdown();
					System.exit(0);
				} else if (!line.trim().isEmpty()) {
					server.dispatchCommand(server.console, line);
				}
			}
			server.tick();
			Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
		}
	}
}
