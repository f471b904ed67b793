/*
 * Reports the server's installed plugins each time populate runs. The Plugins stat is set to the
 * number of plugins, and each plugin gets a child named after it, set to 1 if enabled or 0 if not.
 * All of these are marked as polled.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.plugin.Plugin;

/**
 * Monitor the plugins installed on the server.
 */
public final class Plugins extends AbstractFeature {

    private static final long serialVersionUID = 5743305294516985004L;

    /**
     * Instantiates a new plugins.
     *
     * @param plugin the plugin instance
     */
    public Plugins(final ObleNo plugin) {
        super(plugin);

    }

    @Override
    public void populate(final Context context) {

        final Plugin[] plugins = this.plugin.getServer()
                                            .getPluginManager().getPlugins();
        final Stat s = this.getStat("Plugins").setPolled(true).set(plugins.length);
        for (final Plugin p : plugins) {
            // For example, three plugins with one disabled gives Plugins=3 and children of 1, 1
            // and 0.
            s.get(p.getName()).setPolled(true).set(p.isEnabled() ? 1 : 0);
        }
    }

}
