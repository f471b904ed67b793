package com.obleno.ObleNo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.configuration.file.FileConfiguration;

public final class Configuration {

	private File path;
	private ObleNo obleno;
	private FileConfiguration config;

	// configurable values
	public String code = "";
	public boolean debug = false;
	public boolean secondlyTicks = false;
	public boolean send = true;
	public boolean backup = true;
	public boolean backupOnDisable = true;
	public boolean trackLocations = false;
	public boolean trackRelationships = false;
	public boolean trackPlayers = true;
	public boolean trackTypes = true;
	public boolean trackTells = true;
	public final Set<String> enabled = new HashSet<>();
	public final Set<String> disabled = new HashSet<>();
	public final ConcurrentMap<String, Object> misc = new ConcurrentHashMap<>();

	public Configuration(ObleNo plugin) throws IOException {
		obleno = plugin;
		initialize();
	}

	private void initialize() throws IOException {
		config = obleno.getConfig();
		path = obleno.getDataFolder();
		read();
	}

	public void read() throws IOException {
		// Write the bundled default when the data folder has no config.yml, so that reloadConfig
		// below has a file to read.
		if (!new File(path, "config.yml").exists()) {
			saveDefaultConfig(true);
		}
		// reloadConfig replaces the FileConfiguration object, so config is fetched again
		// afterwards.
		obleno.reloadConfig();
		config = obleno.getConfig();
		populate();
	}

	public void saveDefaultConfig(boolean overwrite) {
		// Does nothing when the jar has no config.yml. Without overwrite, an existing file is
		// kept.
		if (obleno.getResource("config.yml") == null || !overwrite && new File(path, "config.yml").exists()) return;
		obleno.saveResource("config.yml", overwrite);
	}

	/**
	 * Clears the fields, rewrites the default file and rereads it, then restores the previous code
	 * so it survives the reset.
	 */
	public void reset() throws IOException {
		String oldCode = code;
		clear();
		saveDefaultConfig(true);
		read();
		code = oldCode;
		save();
	}

	public void save() {
		// intentionally does nothing
	}


	private void populate() {
		// plugin config
		code = config.getString("code", "");
		debug = config.getBoolean("debug", false);
		secondlyTicks = config.getBoolean("secondlyTicks", false);
		send = config.getBoolean("send", true);
		backup = config.getBoolean("backup", true);
		backupOnDisable = config.getBoolean("backupOnDisable", true);

		// track settings
		trackRelationships = config.getBoolean("trackRelationships", false);
		trackLocations = config.getBoolean("trackLocations", false);
		trackPlayers = config.getBoolean("trackPlayers", true);
		trackTypes = config.getBoolean("trackTypes", true);
		trackTells = config.getBoolean("trackTells", true);

		// enabled & disabled features
		enabled.addAll(config.getStringList("enabled"));
		disabled.addAll(config.getStringList("disabled"));
	}

	private void clear() {
		// plugin config
		code = "";
		debug = false;
		secondlyTicks = false;
		send = true;
		backup = true;
		backupOnDisable = true;

		// track settings
		trackLocations = false;
		trackRelationships = false;
		trackPlayers = true;
		trackTypes = true;
		trackTells = true;

		// enabled & disabled features
		enabled.clear();
		disabled.clear();

		// misc is never filled by populate, so only reset empties it.
		misc.clear();

		// Fetched again so the fields point at the plugin's current config object and folder.
		config = obleno.getConfig();
		path = obleno.getDataFolder();
	}
}
