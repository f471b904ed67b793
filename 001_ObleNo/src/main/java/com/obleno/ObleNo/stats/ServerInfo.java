/*
 * Builds a one-time snapshot of the server environment as metadata on a polled "ServerInfo" stat:
 * server and API versions, installed plugins, maximum heap, core count, Java and operating system
 * properties. populate does this only on a non-partial call, and only once per instance, because
 * the sent flag blocks every later call.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class ServerInfo extends AbstractFeature {
	private static final long serialVersionUID = 5743305294516985004L;
	private static final String SEPARATOR = ":";
	private boolean sent = false;
	public ServerInfo(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
		/* We only want to send a 'full' partition of this stat! */
		if ( partial || sent ) return;
		// The second call gets one less than the first result, so the stat is filed under the
		// interval lastInterval returns for the point just before that boundary.
		int interval = Time.lastInterval(Time.now());
		interval = Time.lastInterval(interval - 1);
		// Set before any metadata is added, so every later populate returns at once.
		sent = true;
		Stat s = getStat("ServerInfo", interval).setPolled(true);
		s.addMeta("CraftbukkitVersion", Bukkit.getName() + SEPARATOR + Bukkit.getVersion());
		s.addMeta("BukkitVersion", Bukkit.getBukkitVersion());
		StringBuilder pluginNames = new StringBuilder();
		final Plugin[] plugins = plugin.getServer().getPluginManager().getPlugins();
		for ( Plugin p : plugins ) {
			PluginDescriptionFile description = p.getDescription();
			pluginNames.append(p.getName()).append(SEPARATOR).append(description.getVersion());
			// The separator is left off after the plugin whose name matches the last array entry,
			// ignoring case; plugins A 1.0 and B 2.0 give "A:1.0:B:2.0".
			if ( !p.getName().equalsIgnoreCase(plugins[plugins.length-1].getName()) ) {
				pluginNames.append(SEPARATOR);
			}
		}
		s.addMeta("Plugins", pluginNames.toString());
		
		/* Memory */
		final Runtime r = Runtime.getRuntime();
		// The long division by 1048576 bytes per MiB happens before widening, so 1610612736 bytes
		// becomes 1536.0.
		final double mem = r.maxMemory() / 1048576;
		s.addMeta("MaxMemoryMB", Double.toString(mem));
		
		/* Processors */
		s.addMeta("CPUCores", Integer.toString(r.availableProcessors()));

		
		/* Java */
		s.addMeta("JavaVersion", System.getProperty("java.version"));
		s.addMeta("JavaVender", System.getProperty("java.vendor"));
		
		/* Operating System */
		s.addMeta("OperatingSystem", System.getProperty("os.name") + SEPARATOR + System.getProperty("os.arch") + SEPARATOR + System.getProperty("os.version"));
	}
}
