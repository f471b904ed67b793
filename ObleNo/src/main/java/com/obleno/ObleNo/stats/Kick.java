/*
 * Counts player kicks, both as an overall total and per player keyed by name, updated from the
 * kick event at monitor priority.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

/**
 * Tracks player kicks.
 * 
 */
public final class Kick extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 2989536629900156239L;

	public Kick(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(Context c) {
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void kick(PlayerKickEvent ev) {
		// Increments the total first, then the kicked player's count under the same stat.
		getStat("Kicks").inc().getPlayerStat(ev.getPlayer().getName()).inc();
	}
}
