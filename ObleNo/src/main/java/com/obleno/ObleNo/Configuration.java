/*
 * Loads plugin settings from config.yml in the plugin's data folder into public fields. read
 * writes the bundled default file when none exists, reloads it through the plugin and copies each
 * value into the fields; reset restores defaults while keeping the unique code, and save writes
 * only that code back to disk.
 */
package com.obleno.ObleNo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Configuration system.
 *
 */
public final class Configuration {
	private File path;
	private ObleNo obleno;
	private FileConfiguration config;

	public String code = "";
	public int interval = 1;
	public boolean debug = false;
	public boolean secondlyTicks = false;
	public boolean send = true;
	public boolean backup = false;
	public boolean backupOnDisable = true;
	public boolean trackLocations = false;
	public boolean trackRelationships = false;
	public boolean trackPlayers = true;
	public boolean trackTypes = true;
	public boolean trackTells = true;
	/**
	 * These sets are only added to in populate, so a second read without clear merges the file's
	 * lists into the existing contents.
	 */
	public final Set<String> enabled = new HashSet<String>();
	public final Set<String> disabled = new HashSet<String>();
	public final ConcurrentMap<String, Object> misc = new ConcurrentHashMap<String, Object>();
	
	
	 public Configuration(ObleNo plugin) throws IOException {
		obleno = plugin;
		initialize();
	}

	/**
	 * Initialize this service.
	 * @throws IOException 
	 */
	private void initialize() throws IOException {
		config = obleno.getConfig();
		path = obleno.getDataFolder();
		read();
	}

	public void read() throws IOException {
		/* Create the default configuration. */
		if (!new File(path, "config.yml").exists()) {
			saveDefaultConfig(true);
		}
		// Reloading before getConfig makes the fields come from the file on disk, including a
		// default just written, rather than earlier cached values.
		obleno.reloadConfig();
		config = obleno.getConfig();
		populate();
	}

	public void saveDefaultConfig(boolean overwrite) {
		// Does nothing when the plugin jar has no bundled config.yml; otherwise writes it if
		// overwrite is set or no file exists yet.
		if (obleno.getResource("config.yml") != null && (overwrite || !new File(path, "config.yml").exists())) {
			obleno.saveResource("config.yml", overwrite);
		}
	}

	public void reset() throws IOException {
		// The code is captured before clear wipes it and restored after the default file has
		// replaced it on disk.
		final String oldCode = code;
		clear();
		saveDefaultConfig(true);
		read();

		/* Be nice and save their unique code. */
		code = oldCode;
		// Only the code key is written, so other fields changed in memory are lost on the next
		// read.
		save();
	}
	
	public void save() {
		/* save changes to config here */
		config.set("code", code);
		obleno.saveConfig();
	}

	private void populate() {
		code = config.getString("code");
		// interval has no fallback here; ObleNo.onEnable rejects any value other than 1, 5 or 15.
		interval = config.getInt("interval");
		debug = config.getBoolean("debug", false);
		secondlyTicks = config.getBoolean("secondlyTicks", false);
		send = config.getBoolean("send", true);
		backup = config.getBoolean("backup", false);
		backupOnDisable = config.getBoolean("backupOnDisable", true);
		trackRelationships = config.getBoolean("trackRelationships", false);
		trackLocations = config.getBoolean("trackLocations", false);
		trackPlayers = config.getBoolean("trackPlayers", true);
		trackTypes = config.getBoolean("trackTypes", true);
		trackTells = config.getBoolean("trackTells", true);
		enabled.addAll(config.getStringList("enabled"));
		disabled.addAll(config.getStringList("disabled"));
	}

	private void clear() {		
		code = "";
		interval = 1;
		debug = false;
		secondlyTicks = false;
		send = true;
		backup = false;
		backupOnDisable = true;
		trackLocations = false;
		trackRelationships = false;
		trackPlayers = true;
		trackTypes = true;
		trackTells = true;
		enabled.clear();
		disabled.clear();
		misc.clear();
		// The config and path are fetched again so the following read works against the plugin's
		// current configuration object and data folder.
		config = obleno.getConfig();
		path = obleno.getDataFolder();
	}
	

}
