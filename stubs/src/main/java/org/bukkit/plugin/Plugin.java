// Stand-in for Bukkit's org.bukkit.plugin.Plugin: what the server knows of a plug-in.
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	boolean isEnabled();

	PluginDescriptionFile getDescription();
}
