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
	/**
	 * Reporting interval in minutes.
	 */
	public static int minutes = 1;
	public Configuration config;
	public FeatureManager fm;
	private static final String[] forcedFeatures = { "ActivePlayers",
		"ServerInfo", "UsedMem", "TickRate" };


	@Override
	public void onDisable() {
		try {
			if ( config.backupOnDisable ) {
			 fm.backup(); // We must backup featureset!
			}
		} catch ( Exception e ) {
			getLogger().severe(e.toString());
		}
		
		getServer().getScheduler().cancelTasks(this);
	}

	@Override
	public void onEnable() {

		/* Configuration Setup */
		try {
			config = new Configuration(this);
		}
		catch ( Exception e ) {
			getLogger().severe("Couldn't load configuration!");
			return;
		}
		
		minutes = config.interval;
		if ( minutes != 1 && minutes != 5 && minutes != 15 ) {
			getLogger().severe("interval must be set to 1, 5 or 15!");
			return;
		}

		Time.periodInSeconds = minutes * 60;

		/* Debugging/Logging */
		if ( config.debug ) {
			setupLogging(Level.ALL);
		}
		else {
			setupLogging(Level.INFO);
		}

		/* Unique Code Check */
		if ( config.code.isEmpty() ) {
			getLogger()
			.warning(
					"Your unique code is empty!  Please paste it from stats-portal.example into config.yml!");
			return;
		}

		/* Initialize FeatureManager */
		
		try {
			fm = new FeatureManager(this, "com.obleno.ObleNo.stats.");
			getServer().getPluginManager().registerEvents(fm, this);

			/* Restore and add features */
			try {
			 if (config.backupOnDisable) { fm.restore(); }
			} catch (Exception e) {
				getLogger().warning("Couldn't restore backups. " + e);
				e.printStackTrace();
			}
			

			for ( String feature : ObleNo.forcedFeatures ) {
				fm.add(feature);
			}

			for ( String feature : config.enabled ) {
				try {
					fm.add(feature);
				}
				catch ( Exception e ) {
					getLogger().warning("Couldn't load " + feature);
				}
			}
		}
		catch ( Exception e ) {
			getLogger().severe("Couldn't load the FeatureManager!");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * No, use Configuration.saveDefaultConfig(boolean) instead.
	 */
	@Override
	public void saveDefaultConfig() {
		throw new Error("Don't use saveDefaultConfig()!");
	}

	private void setupLogging(Level level) {
		getLogger().setLevel(level);
		for ( Handler h : this.getLogger().getHandlers() ) {
			h.setLevel(level);
		}
	}

	public <T> T getProvider(Class<T> c) {
		RegisteredServiceProvider<T> provider = this.getServer()
				.getServicesManager().getRegistration(c);
		if ( provider != null ) {
			return provider.getProvider();
		}

		return null;
	}


	/**
	 * Command to register a repeating synchronous server task.
	 * 
	 * @param period
	 *            number of server ticks between calls to Runnable
	 * @param r
	 *            runnable task to attach to a repeating synchronous server task
	 * @throws Exception 
	 */
	public void registerSyncRepeatingTask(int period, Runnable r)
			throws Exception {
		int result = this
				.getServer()
				.getScheduler()
				.scheduleSyncRepeatingTask(this, r, period,
						period);
		if ( result == -1 ) throw new Exception("Failed to schedule synchronous task: " + r.getClass().getSimpleName());
	}

	
	/**
	 * Command to register an asynchronous task.
	 * 
	 * @param r
	 *            runnable task to attach to an asynchronous server task
	 * @throws Exception 
	 */
	public void registerASyncTask(Runnable r) throws Exception {
		int result = this.getServer().getScheduler()
				.scheduleAsyncDelayedTask(this, r);
		if ( result == -1 ) throw new Exception("Failed to schedule asynchronous task: " + r.getClass().getSimpleName());
	}
	
	
	/**
	 * File opening convenience.
	 * 
	 * @param name
	 *            name of the file in the plugin's data directory to
	 *            open/create
	 * @return A File object representing the opened/created file
	 * @throws IOException
	 *             if the data directory cannot be found/created, or if the
	 *             file cannot be found/created in the data directory
	 */
	public File openFile(String name) throws IOException {
		File dir = this.getDataFolder();
		if ( !dir.exists() && !dir.mkdirs() ) {
			throw new IOException(
					"Can't locate or create plugin data directory: "
							+ dir.toString());
		}

		File file = new File(dir, name);
		if ( !file.exists() ) file.createNewFile();

		return file;
	}

	public String selectHost() {
		return config.debug ? "dev.stats-portal.example" : "staging.stats-portal.example";
	}
}
