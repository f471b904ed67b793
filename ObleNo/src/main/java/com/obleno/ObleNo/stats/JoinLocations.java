/*
 * Counts where players are standing when they join. On each join, if both the player and location
 * tracking flags are on, it adds one to a nested counter tree: a total, then one per world name,
 * then one per block coordinate pair, then one per player name. populate adds nothing.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Counts login locations.
 */
public final class JoinLocations extends AbstractFeature implements Listener {

    private static final long serialVersionUID = -538241375345631L;

    /**
     * Instantiates a new join locations.
     *
     * @param plugin the plugin instance
     */
    public JoinLocations(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final Context context) {

    }

    /**
     * Login locations.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void loginLocations(final PlayerJoinEvent ev) {
        final Location loc = ev.getPlayer().getLocation();
        // The key uses block X and Z only, so x=10.7, z=3.2 gives "(10,3)", and every height in
        // that column shares one counter.
        final String key = "("+loc.getBlockX() + ","+loc.getBlockZ()+")";
        final String name = ev.getPlayer().getName();

        if (!this.plugin.config.trackPlayers) {
            return;
        }
        if (!this.plugin.config.trackLocations) {
            return;
        }

        // inc() is called before each get(), so every level of the tree rises by one per join. The
        // name is also added to the location's users meta.
        this.getStat("LoginLocations").inc()
                                .get(ev.getPlayer().getWorld().getName()).inc()
                                .get(key).inc()
                                .appendMeta("users", name).get(name).inc();
    }

}
