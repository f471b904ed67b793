/*
 * Feature that fills a single polled "ServerInfo" stat with metadata about the server software,
 * installed plugins, memory, CPU cores, Java and operating system. populate does nothing for
 * partial runs. Through the sent flag, its body runs at most once per instance.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class ServerInfo extends AbstractFeature
{
	private static final long serialVersionUID = 5743305294516985004L;
	private static final String SEPARATOR = "|";
	private boolean sent = false;

	public ServerInfo(ObleNo plugin)
	{
		super(plugin);
	}

	public void populate(boolean partial)
	{
		if (partial || sent) return;
		
		int interval = Time.lastInterval(Time.now());
		interval = Time.lastInterval(interval - 1);

		// The flag is set before any metadata is gathered, so every later full populate call
		// returns early.
		sent = true;

		Stat s = getStat("ServerInfo", interval).setPolled(true);
		s.addMeta("CraftbukkitVersion", Bukkit.getName() + "|" + Bukkit.getVersion());
		s.addMeta("BukkitVersion", Bukkit.getBukkitVersion());

		StringBuilder str = new StringBuilder();
		Plugin[] plugins = plugin.getServer().getPluginManager().getPlugins();
		for (Plugin p : plugins)
		{
			PluginDescriptionFile f = p.getDescription();
			str.append(p.getName()).append(SEPARATOR).append(f.getVersion());

			// The separator goes between entries but not after the last, so plugins A 1.0 and B
			// 2.0 give "A|1.0|B|2.0". Names are compared case-insensitively.
			if (!p.getName().equalsIgnoreCase(plugins[(plugins.length - 1)].getName())) str.append(SEPARATOR);
		}
		s.addMeta("Plugins", str.toString());

		Runtime r = Runtime.getRuntime();
		// Long division drops the fraction before widening, so 1073741824 bytes gives "1024.0".
		double mem = r.maxMemory() / 1048576L;
		s.addMeta("MaxMemoryMB", Double.toString(mem));
		s.addMeta("CPUCores", Integer.toString(r.availableProcessors()));

		s.addMeta("JavaVersion", System.getProperty("java.version"));
		s.addMeta("JavaVendor", System.getProperty("java.vendor"));

		s.addMeta("OperatingSystem", System.getProperty("os.name") + "|" + System.getProperty("os.arch") + "|" + System.getProperty("os.version"));
	}
}
