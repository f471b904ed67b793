/*
 * Reports static server details once, as metadata on a polled ServerInfo stat for the first
 * non-partial context it receives: server and API versions, installed plugins, memory, cores, Java
 * and OS details, online mode and the names of the tracked features. Multi-part values are joined
 * with a pipe, and the sent flag stops later populate calls from repeating the report.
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
 * Static information about the server.
 * 
 */
public final class ServerInfo extends AbstractFeature {

	private static final long serialVersionUID = 5743305294516985004L;
	private static final String SEPARATOR = "|";

	/**
	 * Set before any metadata is written, so an exception partway through is not retried on later
	 * calls.
	 */
	private boolean sent = false;

	public ServerInfo(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(Context context) {
		if (context.isPartial() || sent) {
			return;
		}
		int interval = context.getInterval();
		sent = true;
		Stat s = getStat("ServerInfo", interval).setPolled(true);
		s.addMeta("CraftbukkitVersion", Bukkit.getName() + SEPARATOR + Bukkit.getVersion());
		s.addMeta("BukkitVersion", Bukkit.getBukkitVersion());
		StringBuilder str = new StringBuilder();
		Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
		for (Plugin p : plugins) {
			PluginDescriptionFile f = p.getDescription();
			str.append(p.getName()).append(SEPARATOR).append(f.getVersion());
			// The separator is left out after the entry whose name matches the last plugin's name,
			// so plugins A 1.0 and B 2.0 give A|1.0|B|2.0.
			if (!p.getName().equalsIgnoreCase(plugins[plugins.length - 1].getName())) {
				str.append(SEPARATOR);
			}
		}
		s.addMeta("Plugins", str.toString());
		Runtime r = Runtime.getRuntime();
		// The division happens on longs before widening, so 1610612736 bytes yields 1536.0 and any
		// fraction of a megabyte is dropped.
		double mem = r.maxMemory() / (1024 * 1024);
		s.addMeta("MaxMemoryMB", Double.toString(mem));
		s.addMeta("CPUCores", Integer.toString(r.availableProcessors()));
		s.addMeta("JavaVersion", System.getProperty("java.version"));
		s.addMeta("JavaVendor", System.getProperty("java.vendor"));
		s.addMeta("OperatingSystem", System.getProperty("os.name") + SEPARATOR
				+ System.getProperty("os.arch") + SEPARATOR + System.getProperty("os.version"));
		s.addMeta("Online", Bukkit.getOnlineMode() ? "true" : "false");
		StringBuilder string = new StringBuilder();
		Set<String> set = plugin.fm.features.keySet();
		String[] features = new String[set.size()];
		set.toArray(features);
		for (String n : features) {
			string.append(n);
			if (!n.equalsIgnoreCase(features[features.length - 1])) {
				string.append(SEPARATOR);
			}
		}
		s.addMeta("TrackedStats", string.toString());
	}
}
