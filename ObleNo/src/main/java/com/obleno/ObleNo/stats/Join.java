package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * The Class Join counts total joins.
 */
public final class Join extends AbstractFeature implements Listener {

    private static final long serialVersionUID = -538241375345631141L;

    /**
     * Instantiates a new join.
     *
     * @param plugin the plugin instance
     */
    public Join(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final Context context) {

    }

    /**
     * Join.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void join(final PlayerJoinEvent ev) {
        final String name = ev.getPlayer().getName();

        // Get the Logins stat
        this.getStat("Logins").inc().getGlobalStat("ALLOWED").inc();

        if (!this.plugin.config.trackPlayers) {
            return;
        }
        // Per player, the first inc is the player's total and the second is the ALLOWED subtype.
        this.getStat("Logins").getPlayerStat(name).inc().inc("ALLOWED");

    }
}
