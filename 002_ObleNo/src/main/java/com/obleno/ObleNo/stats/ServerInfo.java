/*
 * Records a one-time snapshot of the server environment as metadata on a polled "ServerInfo" stat:
 * server and Bukkit versions, installed plugins with versions, maximum memory, core count, Java
 * and OS details, online mode, and the keys of the plugin's tracked features. The sent flag makes
 * each instance fill the stat once, on the first non-partial populate call. Multi-part values are
 * joined with "|".
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Tracks server info
 */
public final class ServerInfo extends AbstractFeature
{
    private static final long serialVersionUID = 5743305294516985004L;
    private static final String SEPARATOR = "|";
    private boolean sent = false;

    public ServerInfo(ObleNo plugin)
    {
        super(plugin);
    }

    @Override
    public void populate(Context context)
    {
        // Partial contexts return before sent is set, so the snapshot waits for the first full
        // context.
        if (context.isPartial() || sent) return;

        int interval = context.getInterval();
        // The flag is set before any metadata is added, so an exception later in this method is
        // not retried on the next call.
        sent = true;
        final Stat info =
                getStat("ServerInfo", interval)
                        .setPolled(true);

        info.addMeta("CraftbukkitVersion", Bukkit.getName() + SEPARATOR
                + Bukkit.getVersion());
        info.addMeta("BukkitVersion", Bukkit.getBukkitVersion());

        StringBuilder sb = new StringBuilder();

        Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
        for (Plugin p : plugins)
        {
            PluginDescriptionFile description = p.getDescription();
            sb.append(p.getName()).append(SEPARATOR)
                    .append(description.getVersion());
            // The separator is skipped when the name matches the last plugin's name, ignoring
            // case; plugins A 1.0 and B 2.0 give "A|1.0|B|2.0".
            if (!p.getName().equalsIgnoreCase(plugins[plugins.length - 1].getName())) sb.append(SEPARATOR);
        }
        info.addMeta("Plugins", sb.toString());

        Runtime runtime = Runtime.getRuntime();
        // The division happens on longs before conversion, so 1610612736 bytes gives "1536.0" and
        // any partial megabyte is dropped.
        info.addMeta("MaxMemoryMB", Double.toString(runtime.maxMemory()
                / (1024 * 1024)));
        info.addMeta("CPUCores",
                Integer.toString(runtime.availableProcessors()));

        info.addMeta("JavaVersion", System.getProperty("java.version"));
        info.addMeta("JavaVendor", System.getProperty("java.vendor"));

        info.addMeta("OperatingSystem",
                System.getProperty("os.name") + SEPARATOR
                        + System.getProperty("os.arch") + SEPARATOR
                        + System.getProperty("os.version"));
        info.addMeta("Online", Bukkit.getOnlineMode() ? "true" : "false");

        sb = new StringBuilder();
        Set<String> keys = plugin.fm.features.keySet();
        // Keys are copied into an array so each can be compared with the last one, which gets no
        // trailing separator, as with plugins.
        String[] keyArray = new String[keys.size()];
        keys.toArray(keyArray);
        for (String s : keyArray)
        {
            sb.append(s);
            if (!s.equalsIgnoreCase(keyArray[keyArray.length - 1])) sb.append(SEPARATOR);
        }
        info.addMeta("TrackedStats", sb.toString());
    }
}
