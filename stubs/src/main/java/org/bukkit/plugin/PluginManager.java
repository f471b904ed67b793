// Stand-in for Bukkit's org.bukkit.plugin.PluginManager: loads plug-ins through their plugin.yml,
// enables and disables them, and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final File pluginsFolder;
	private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<JavaPlugin>();

	public PluginManager(Server server, File pluginsFolder) {
		this.server = server;
		this.pluginsFolder = pluginsFolder;
	}

	/**
	 * Loads the plug-in in a jar (or a folder of classes) through its plugin.yml; its data
	 * folder is plugins/NAME.
	 */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IOException("No plugin.yml in " + file);
		}
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
		plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
		plugins.add(plugin);
		return plugin;
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public void enablePlugin(Plugin plugin) {
		server.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) {
			return;
		}
		server.getLogger().info("Disabling " + plugin.getName());
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
		}
		server.getScheduler().cancelTasks(plugin);
		HandlerList.unregisterAll(plugin);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		HandlerList.register(listener, plugin);
	}

	public void callEvent(Event event) {
		HandlerList.call(event);
	}
}
