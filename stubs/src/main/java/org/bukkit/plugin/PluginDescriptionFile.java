// Stand-in for Bukkit's org.bukkit.plugin.PluginDescriptionFile: a plug-in's plugin.yml (name, main
// class, version, commands with their usage).
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile {
	private final String name;
	private final String main;
	private final String version;
	private final Map<String, String> commands = new LinkedHashMap<String, String>();

	public PluginDescriptionFile(InputStream in) throws IOException {
		FileConfiguration yml = FileConfiguration.load(in);
		name = yml.getString("name");
		main = yml.getString("main");
		version = yml.getString("version");
		Object cmds = yml.get("commands");
		if (cmds instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) cmds).entrySet()) {
				Object usage = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("usage") : null;
				commands.put(String.valueOf(e.getKey()), usage == null ? null : usage.toString());
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	/** Each command's name and usage. */
	public Map<String, String> getCommands() {
		return commands;
	}
}
