/*
 * Holds the plugin's settings as public fields that other classes read directly, filled from the
 * plugin's Bukkit configuration. The constructor stores the plugin and calls read(), which reloads
 * the file from disk and copies each key into a field through populate(). reset() first restores
 * every field to its default through clear() and then reads again, carrying the previous code
 * over. The fields reflect the file only as of the last read or reset.
 */
package com.obleno.ObleNo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

final public class Configuration
{
    // -------------------------------- Settings
    public String code = "";
    /**
     * Minutes between samples; ObleNo refuses to enable unless this ends up as 1, 5 or 15.
     */
    public int interval = 1;
    /**
     * Null until populate runs; populate falls back to Bukkit.getIp() when the key is missing.
     */
    public String localIP = null;
    public int localPort = 0;
    public boolean debug = false;
    public String debugHost = "dev.metrics.example";
    public int debugPort = 37996;
    public boolean secondlyTicks = false;
    public boolean send = true;
    public boolean backup = false;
    public boolean backupOnDisable = true;
    
    /**
     * Sets, so a name listed twice in the config is kept once; populate only adds to them, and
     * only clear() empties them.
     */
    final public Set<String> enabled = new HashSet<String>();
    final public Set<String> disabled = new HashSet<String>();

    private File path;
    private ObleNo obleno;
    private FileConfiguration config;


    // --------------------------------
    public Configuration(ObleNo plugin) throws IOException
    {
        this.obleno = plugin;
        initialize();
    }

    // --------------------------------
    private void initialize() throws IOException
    {
        this.config = obleno.getConfig();
        this.path = obleno.getDataFolder();
        read();
    }

    // -------------------------------- Read the configuration file
    public void read() throws IOException {
        // After reloadConfig, getConfig is called again so the field holds the configuration
        // produced by the reload before populate reads it.
        obleno.reloadConfig();
        this.config = obleno.getConfig();
        this.populate();
    }

    // -------------------------------- Reset to default settings
    public void reset() throws IOException {
        final String oldCode = this.code;
        // clear() runs before read() so names removed from the file also leave the enabled and
        // disabled sets; read alone would only add to them.
        this.clear();
        this.read();
        this.code = oldCode;     // keep the unique code across a reset
    }

    // -------------------------------- Save config; not needed!
    public void save() {
        return;
    }

    // -------------------------------- Populate settings
    private void populate()
    {
        // With no default argument, a missing code or interval falls back to Bukkit's
        // configuration defaults, which can give null or 0.
        this.code       = this.config.getString("code");
        this.interval   = this.config.getInt("interval");
        this.localIP    = this.config.getString("localIP", Bukkit.getIp());
        this.localPort  = this.config.getInt("localPort", 0);

        // A nonzero localPort raises the 1-minute interval to 5; e.g. localPort 25565 with
        // interval 1 gives 5, while interval 15 stays 15.
        if (this.localPort != 0 && this.interval == 1) {
            this.interval = 5;
        }

        this.debug      = this.config.getBoolean("debug", false);
        this.secondlyTicks = this.config.getBoolean("secondlyTicks", false);
        this.send       = this.config.getBoolean("send", true);
        this.backup     = this.config.getBoolean("backup", false);
        this.backupOnDisable = config.getBoolean("backupOnDisable",true);

        // Enabled and Disabled stat files
        enabled.addAll(this.config.getStringList("enabled"));
        disabled.addAll(this.config.getStringList("disabled"));
    }

    // -------------------------------- Clear everything to the defaults
    private void clear()
    {
        // Each value matches its field's declaration initializer, so a reset starts from the same
        // state as a new object.
        this.code           = "";
        this.interval       = 1;
        this.localIP        = null;
        this.localPort      = 0;
        this.debug          = false;
        this.debugHost      = "dev.metrics.example";
        this.debugPort      = 37996;
        this.secondlyTicks  = false;
        this.send           = true;
        this.backup         = false;
        this.backupOnDisable= true;

        this.enabled.clear();
        this.disabled.clear();

        // Fetches the plugin's current config and data folder again before read() reloads from
        // them.
        this.config = obleno.getConfig();
        this.path = obleno.getDataFolder();
    }
}
