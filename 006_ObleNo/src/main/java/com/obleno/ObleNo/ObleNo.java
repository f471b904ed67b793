/*
 * Bukkit plugin entry point that, on enable, loads Configuration, checks its interval and code,
 * and sets log levels. It then builds a FeatureManager, registers it for events, optionally
 * restores its backup, adds each configured feature and runs the manager on a repeating sync task.
 * On disable it optionally backs the manager up and cancels all of this plugin's tasks. Any failed
 * check in onEnable logs and returns, leaving the later steps undone.
 */
package com.obleno.ObleNo;

import com.obleno.ObleNo.util.FeatureManager;
import com.obleno.ObleNo.util.Time;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ObleNo extends JavaPlugin
{
	/**
	 * Reporting interval in minutes; starts at 1 and is overwritten from config in onEnable even
	 * when that value then fails validation.
	 */
	public static int minutes = 1;
	public Configuration config;
	public FeatureManager fm;
	
	public void onDisable()
	{
		try
		{
			if (config.backupOnDisable) fm.backup();
		} catch (Exception e)
		{
			getLogger().severe(e.toString());
		}
		getServer().getScheduler().cancelTasks(this);
	}

	public void onEnable()
	{
		try
		{
			config = new Configuration(this);
		} catch (Exception e)
		{
			getLogger().severe("Couldn't load configuration!");
			return;
		}


		minutes = config.interval;
		// Only 1, 5 or 15 is accepted; for example 5 gives Time.periodInSeconds of 300 below.
		if ((minutes != 1) && (minutes != 5) && (minutes != 15))
		{
			getLogger().severe("interval must be set to 1, 5 or 15!");
			return;
		}
		Time.periodInSeconds = (minutes * 60);

		if (config.code.isEmpty())
		{
			getLogger().warning("Your unique code is empty!  Please paste it from statservice.example into config.yml!");
			return;
		}

		if (config.debug) setupLogging(Level.ALL);
		else setupLogging(Level.INFO);

		try
		{
			fm = new FeatureManager(this, "com.obleno.ObleNo.stats.");

			// init runs before registerEvents and restore, so the manager is set up before it
			// receives events or backup data.
			fm.init();

			getServer().getPluginManager().registerEvents(fm, this);
			try
			{
				// Restoring happens before any feature from config is added.
				if (config.backupOnDisable) fm.restore();
			}catch (Exception e)
			{
				getLogger().warning("Couldn't restore backups. "+e);
				e.printStackTrace();
			}

			for (String feature : config.enabled)
			{
				try
				{
					// A feature that fails to load is logged and skipped, and the remaining
					// features still load.
					fm.add(feature);
				} catch (Exception e)
				{
					getLogger().warning("Couldn't load " + feature);
				}
			}

			// Bukkit scheduler periods are in ticks; fm runs after an initial delay of 1200 ticks
			// and then every 1200 ticks.
			registerSyncRepeatingTask(1200, fm);
		} catch (Exception e)
		{
			getLogger().severe("Couldn't load the FeatureManager!");
			e.printStackTrace();
			return;
		}
	}

	public void saveDefaultConfig()
	{
		throw new Error("Don't use saveDefaultConfig()!");
	}

	public <T> T getProvider(Class<T> c)
	{
		RegisteredServiceProvider<T> provider = getServer().getServicesManager().getRegistration(c);
		if (provider != null) return provider.getProvider();
		return null;
	}

	public void registerSyncRepeatingTask(int period, Runnable r) throws Exception
	{
		// Bukkit returns -1 when scheduling fails, which is turned into a checked exception here.
		int result = getServer().getScheduler().scheduleSyncRepeatingTask(this, r, period, period);

		if (result == -1) throw new Exception("Failed to schedule synchronous task: " +r.getClass().getSimpleName());
	}

	public void registerASyncTask(Runnable r) throws Exception
	{
		int result = getServer().getScheduler().scheduleAsyncDelayedTask(this, r);

		if (result == -1) throw new Exception("Failed to schedule asynchronous task: " + r.getClass().getSimpleName());
	}

	public File openFile(String name) throws IOException
	{
		File dir = getDataFolder();
		// mkdirs is tried only when the folder is missing; an existing file is returned as is, and
		// a missing one is created empty.
		if ((!dir.exists()) && (!dir.mkdirs())) throw new IOException("Can't locate or create plugin data directory: " + dir.toString());
		File file = new File(dir, name);
		if (!file.exists()) file.createNewFile();
		return file;
	}

	public String selectHost()
	{
		// Debug mode sends reports to the dev host, otherwise to staging.
		if (config.debug) return "dev.statservice.example";
		else return "staging.statservice.example";
	}

	private void setupLogging(Level level)
	{
		getLogger().setLevel(level);
		for (Handler h : getLogger().getHandlers())
			h.setLevel(level);
	}
}
