/*
 * Counts player quits. A listener on PlayerQuitEvent passes each event to the inherited
 * incPlayerEvent under the name Quits, and populate adds nothing.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Records quits.
 */
public final class Quit extends AbstractFeature implements Listener {

    private static final long serialVersionUID = -5119759263325773199L;

    /**
     * Instantiates a new quit.
     *
     * @param plugin the plugin instance
     */
    public Quit(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final Context context) {

    }

    /**
     * Quit.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void quit(final PlayerQuitEvent ev) {
        // At MONITOR priority this handler runs after handlers of every other priority, so it sees
        // the event in its final state.
        this.incPlayerEvent("Quits", ev);
    }

}
