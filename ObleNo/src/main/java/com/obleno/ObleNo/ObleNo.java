package com.obleno.ObleNo;

import com.obleno.ObleNo.util.FeatureManager;
import com.obleno.ObleNo.util.Time;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * ObleNo collects and reports basic server statistics.
 * 
 */
public class ObleNo extends JavaPlugin {
	public static int minutes = 1;

	public Configuration config = null;
	public FeatureManager fm = null;
	
	/**
	 * Called by the server to disable all features.
	 * 
	 * Attempts to persist the state of all running features, if enabled,
	 * before cancelling all scheduled tasks.
	 */
	@Override
	public void onDisable() {
		try {
			if (null != config && null != fm && config.backupOnDisable) {
				fm.backup();
			}
		} catch (Exception e) {
			getLogger().severe(e.toString());
		}

		Bukkit.getScheduler().cancelTasks(this);
	}
	
	/**
	 * Called by the server to enable the ObleNo plugin.
	 *
	 * Loads a configuration from disk, if enabled, restores any persisted
	 * feature state, then loads features and schedules the feature manager.
	 */
	@Override
	public void onEnable() {
		if (!this.getDataFolder().exists()) {
			if (!this.getDataFolder().mkdirs()) {
				getLogger().severe("Couldn't create the plugins/ObleNo directory");
				return;
			}
			saveDefaultConfig();
		}

		// Load config
		try {
			config = new Configuration(this);
		} catch (Exception e) {
			getLogger().severe("Couldn't load configuration!");
			return;
		}
		
		//Sanitize configuration by ensuring intervals are set legally
		minutes = config.interval;
		if (1 != minutes && 5 != minutes && 15 != minutes) {
			getLogger().severe("interval must be set to 1, 5 or 15!");
			return;
		}
		Time.periodInSeconds = minutes * 60;
		
		if (config.code.isEmpty()) {
			getLogger().warning("Your unique code is empty!  Please paste it from serverstats.example into config.yml!");
			return;
		}

		// Load the FeatureManager
		try {
			fm = new FeatureManager(this, "com.obleno.ObleNo.stats.");
			fm.init();
			Bukkit.getPluginManager().registerEvents(fm, this);

			// Restore features
			try {
				if (config.backupOnDisable) {
					fm.restore();
				}
			} catch (Exception e) {
				getLogger().warning("Couldn't restore backups. " + e);
				e.printStackTrace();
			}

			// Load enabled features
			Iterator<String> eIter = config.enabled.iterator();
			while (eIter.hasNext()) {
				String next = eIter.next();
				try {
					fm.add(next);
				} catch (Exception e) {
					getLogger().warning("Couldn't load " + next);
				}
			}
			
			registerSyncRepeatingTask(1200, fm);
		} catch (Exception e) {
			getLogger().severe("Couldn't load the FeatureManager!");
			e.printStackTrace();
			return;
		}
		getCommand("obleno").setExecutor(new CommandHandler(this));
	}

	public <T> T getProvider(Class<T> c) {
		RegisteredServiceProvider<T> provider = Bukkit.getServicesManager()
				.getRegistration(c);

		if (provider != null) {
			return provider.getProvider();
		}
		return null;
	}

	public void registerSyncRepeatingTask(int period, Runnable r) throws Exception {
		int result = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, r,
				period, period);
		if (result == -1) {
			throw new Exception("Failed to schedule synchronous task: "
					+ r.getClass().getSimpleName());
		}
	}

	public void registerASyncTask(Runnable r) throws Exception {
		BukkitTask task = Bukkit.getScheduler()
				.runTaskAsynchronously(this, r);
		if (null == task || -1 == task.getTaskId()) {
			throw new Exception("Failed to schedule asynchronous task: "
					+ r.getClass().getSimpleName());
		}
	}
	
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
		return (config.debug)?"dev.serverstats.example":"staging.serverstats.example";
	}

}
