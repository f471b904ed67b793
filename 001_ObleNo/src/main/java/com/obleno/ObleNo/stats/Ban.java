/*
 * Counts bans by checking, on each player quit, whether the player is now banned, and then bumping
 * both the overall "Ban" stat and that player's own entry under it; populate adds nothing of its
 * own.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class Ban extends AbstractFeature implements Listener {
	private static final long serialVersionUID = 8939126528084505306L;

	public Ban(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
	}

	/**
	 * LOWEST priority makes Bukkit run this handler before higher-priority handlers of the same
	 * quit event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onBan(PlayerQuitEvent ev) {
		if ( ev.getPlayer().isBanned() ) {
			// The chained call raises the shared total and the per-player counter keyed by name,
			// so each quit while banned counts once.
			getStat("Ban").inc().getPlayerStat(ev.getPlayer().getName()).inc();
		}
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onBan2(PlayerCommandPreprocessEvent ev) {
		final String[] words = ev.getMessage().split(" ");
		if ( words[0].equalsIgnoreCase("/ban") ) {
			return;
		}
	}
}
