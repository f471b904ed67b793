/*
 * Counts player kicks: each PlayerKickEvent reaching the MONITOR-priority handler is passed to the
 * inherited incPlayerEvent under the "Kicks" name, and populate is left empty, so the handler does
 * all of the recording.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

/**
 * Records kicks.
 */
public final class Kick extends AbstractFeature implements Listener {

    private static final long serialVersionUID = 2989536629900156239L;

    /**
     * Instantiates a new kick.
     *
     * @param plugin the plugin instance
     */
    public Kick(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final boolean partial) {

    }

    /**
     * Kick.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void kick(final PlayerKickEvent ev) {
        // MONITOR handlers run after those at every other priority, so the count sees the event as
        // the other handlers left it.
        this.incPlayerEvent("Kicks", ev);
    }

}
