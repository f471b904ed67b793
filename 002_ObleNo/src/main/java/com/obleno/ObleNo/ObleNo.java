package com.obleno.ObleNo;

import com.obleno.ObleNo.util.FeatureManager;
import com.obleno.ObleNo.util.Time;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ObleNo extends JavaPlugin {

	public static final int minutes = 15;

	public Configuration config;

	public FeatureManager fm;

	/**
	 * Bring the plugin to an orderly end / Backup statistics.
	 */
	@Override
	public void onDisable() {
		try {
			if (config.backup && config.backupOnDisable)
				fm.backup();
		} catch (Exception e) {
			this.getLogger().severe(e.toString());
		}
		this.getServer().getScheduler().cancelTasks(this);
	}
	/**
	 * Settings Load / Start Plugin.
	 */
	@Override
	public void onEnable() {
		Time.periodInSeconds = minutes * 60;
		try {
			config = new Configuration(this);
		} catch (Exception e) {
			this.getLogger().severe("Couldn't load configuration!");
			return;
		}

		if (config.debug)
			setupLogging(Level.ALL);

		// verify the defaults
		if (config.code.isEmpty()) {
			this.getLogger().warning("Your unique code is empty!  Please paste it from statstracker.example into config.yml!");
			return;
		}

		try {

			// create a FeatureManager to manage every feature; setup statistics
			fm = new FeatureManager(this, "com.obleno.ObleNo.stats.");
			this.getServer().getPluginManager().registerEvents(fm, this);

			// restore backed-up statistics
			try {
				if (config.backup) {
					fm.restore();
				}
			} catch (Exception e) {
				this.getLogger().warning("Couldn't restore backups. " + e);
				e.printStackTrace();
			}

			// add every enabled feature to the feature manager
			for (String feature : config.enabled) {
				try {
					fm.add(feature);
				} catch (Exception e) {
					this.getLogger().warning("Couldn't load " + feature);
				}
			}

		} catch (Exception e) {
			this.getLogger().severe("Couldn't load the FeatureManager!");
			e.printStackTrace();
			return;
		}

		// setup the commander
		this.getCommand("obleno").setExecutor(new CommandHandler(this));
	}

	/**
	 * Not supported; the configuration is handled by {@link Configuration}.
	 */
	public void saveDefaultConfig() {
		throw new Error("Don't use saveDefaultConfig()!");
	}

	/**
	 * Sets the logger and all of its handlers to the given level.
	 * @param level
	 */
	private void setupLogging(Level level) {
		this.getLogger().setLevel(level);
		for (Handler h : this.getLogger().getHandlers()) {
			h.setLevel(level);
		}
	}

	/**
	 * Get a registered provider
	 * @param c
	 * @return provider or null
	 */
	public <T> T getProvider(Class<T> c) {
		RegisteredServiceProvider<T> provider = this.getServer().getServicesManager().getRegistration(c);
		if (provider != null) {
			return provider.getProvider();
		}
		return null;
	}

	/**
	 * Register a repeating task to run synchronously (against Bukkit main loop)
	 * throws Exception if scheduling fails
	 * @param r a non-null Runnable to perform synchronously
	 * @throws Exception 
	 */
	public void registerSyncRepeatingTask(int period, Runnable r) throws Exception {
		int result = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, r, period, period);
		if (result == -1) {
			throw new Exception("Failed to schedule synchronous task: " + r.getClass().getSimpleName());
		}
	}

	/**
	 * Register a task to run asynchronously
	 * throws Exception if scheduling fails
	 * @param r a non-null Runnable to perform asynchronously
	 * @throws Exception 
	 */
	public void registerASyncTask(Runnable r) throws Exception {
		int result = this.getServer().getScheduler().scheduleAsyncDelayedTask(this, r);
		if (result == -1) {
			throw new Exception("Failed to schedule asynchronous task: " + r.getClass().getSimpleName());
		}
	}

	/**
	 * Opens a File named (name) in the data directory, creating it if missing
	 * throws IOException if the directory or the file can't be created
	 * @param name
	 * @return 
	 */
	public File openFile(String name) throws IOException {

		File dir = getDataFolder();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Can't locate or create plugin data directory: " + dir.toString());
		}

		File file = new File(dir, name);
		if (!file.exists()) {
			file.createNewFile();
		}

		return file;
	}

	public String selectHost() {
		return config.debug ? "dev.statstracker.example" : "staging.statstracker.example";
	}
}
