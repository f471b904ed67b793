/*
 * Records each player's latest experience level whenever it changes, storing it as a polled
 * per-player value rather than as an accumulating count.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLevelChangeEvent;

/**
 * Player levels achieved through playing.
 * 
 */
public final class PlayerLevel extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 5743305294516985004L;

	public PlayerLevel(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(Context c) {
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void playerLevels(PlayerLevelChangeEvent ev) {
		String name = ev.getPlayer().getName();
		// set overwrites instead of incrementing, so a player going from level 3 to 4 ends with 4
		// stored.
		getStat("PlayerLevel").setPolled(true).getPlayerStat(name).setPolled(true)
				.set(ev.getNewLevel());
	}
}
