/*
 * Bukkit plugin entry point that wires the configuration, a FeatureManager and the scheduler
 * together. onEnable runs in a fixed order: ensure the data folder, load Configuration, check the
 * interval and publish it to ObleNo.minutes and Time.periodInSeconds, require a non-empty code,
 * then build and init the FeatureManager, register it for events, restore backups, add each
 * enabled feature and schedule the manager every minute. A failing step logs and returns, skipping
 * every later step. onDisable backs the manager up when backupOnDisable is set and cancels this
 * plugin's tasks.
 */
package com.obleno.ObleNo;

import com.obleno.ObleNo.util.FeatureManager;
import com.obleno.ObleNo.util.Time;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ObleNo Plugin - A metrics engine to track player stats on Minecraft servers.
 */
public class ObleNo extends JavaPlugin
{
    // --------------------------------
    public static int minutes = 1;
    /**
     * Stays null when onEnable returns before the configuration loads; onDisable checks for that.
     */
    public Configuration config = null;
    /**
     * Stays null when onEnable returns before the manager is built.
     */
    public FeatureManager fm = null;

    // -------------------------------- onDisable
    @Override
    public void onDisable()
    {
        try {
            // Either field can be null if onEnable stopped early, and then no backup is attempted.
            if (this.config != null && this.fm != null && this.config.backupOnDisable) {
                this.fm.backup();
            }
        } catch (Exception ee) {
            this.getLogger().severe(ee.toString());}
        
        // Runs even when the backup throws, so none of this plugin's repeating tasks outlive the
        // disable.
        Bukkit.getScheduler().cancelTasks(this);
    }

    // -------------------------------- onEnable
    @Override
    public void onEnable()
    {
        // Create plugin directory, if needed
        if (!this.getDataFolder().exists()) {
            if (!this.getDataFolder().mkdirs()) {
                this.getLogger().severe("Couldn't create the plugins/ObleNo directory");
                return;
            } else {
                // The bundled default config is copied only when the folder was just created; an
                // existing folder keeps its file as it is.
                this.saveDefaultConfig();
            }
        }

        // Configuration
        try {
            this.config = new Configuration(this);
        } catch (Exception ee) {
            this.getLogger().severe("Couldn't load configuration!");
            return;
        }
        // minutes is static, so every class reading ObleNo.minutes sees this value.
        ObleNo.minutes = this.config.interval;
        if (ObleNo.minutes != 1 && ObleNo.minutes != 5 && ObleNo.minutes != 15) {
            this.getLogger().severe("interval must be set to 1, 5 or 15!");
            return;
        }
        // E.g. interval 5 gives Time.periodInSeconds 300.
        Time.periodInSeconds = ObleNo.minutes * 60;

        if (this.config.code.isEmpty()) {
            this.getLogger().warning("Your unique code is empty!  Please paste it from metrics.example into config.yml!");
            return;
        }

        // FeatureManager
        try {
            this.fm = new FeatureManager(this, "com.obleno.ObleNo.stats.");
            this.fm.init();
            Bukkit.getPluginManager().registerEvents(this.fm, this);

            // Load the copy
            try {
                // Uses the same flag that guards the backup in onDisable; a failed restore only
                // warns and enabling continues.
                if (this.config.backupOnDisable) {
                    this.fm.restore();
                }
            } catch (Exception ee) {
                this.getLogger().warning("Couldn't restore backups. " + ee);
                ee.printStackTrace();
            }

            // Add any enabled features
            for (String feature : this.config.enabled) {
                try {
                    // Each feature is added on its own, so one bad name is logged while the rest
                    // still load.
                    this.fm.add(feature);
                } catch (Exception ee) {
                    this.getLogger().warning("Couldn't load " + feature);
                }
            }
            
            // 20*60 is 1200 ticks, one minute at Bukkit's nominal 20 ticks per second, used as
            // both the first delay and the period.
            this.registerSyncRepeatingTask(20*60, this.fm);

        } catch (Exception ee) {
            this.getLogger().severe("Couldn't load the FeatureManager!");
            ee.printStackTrace();
            return;
        }
    }
    
    // -------------------------------- Needed for Vault and other providers
    public <T> T getProvider(Class<T> c) {
        // Returns null when no provider is registered for c.
        final RegisteredServiceProvider<T> provider = Bukkit.getServicesManager().getRegistration(c);
        if (provider != null) return provider.getProvider();
        return null;
    }

    // -------------------------------- Schedule a task to run at intervals
    public void registerSyncRepeatingTask(int period, Runnable r) throws Exception
    {
        final int result = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, r, period, period);
        // the scheduler returns -1 when the task could not be scheduled
        if (result == -1) {
            throw new Exception("Failed to schedule synchronous task: " + r.getClass().getSimpleName());
        }
    }

    // -------------------------------- Schedule a task
    public void registerASyncTask(Runnable r) throws Exception
    {
        // Runs r once, off the main server thread.
        final int result = Bukkit.getScheduler().scheduleAsyncDelayedTask(this, r);
        if (result == -1) {
            throw new Exception("Failed to schedule asynchronous task: " + r.getClass().getSimpleName());
        }
    }

    // -------------------------------- Get a file handle
    public File openFile(String name) throws IOException {

        File dir = this.getDataFolder();
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                throw new IOException("Can't locate or create plugin data directory: " + dir.toString());
            }
        }
        final File file = new File(dir, name);
        if (!file.exists()) {
            // createNewFile's result is ignored; the file is returned whether it was just created
            // or already existed.
            file.createNewFile();
        }
        return file;
    }

    // --------------------------------
    public String selectHost() {
        // The host depends only on the debug flag.
        return this.config.debug ? "dev.metrics.example" : "staging.metrics.example";
    }
}
