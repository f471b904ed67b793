/*
 * Counts login attempts into the shared "Logins" stat. Refused logins are counted by their result
 * name, and completed joins are counted under "ALLOWED". A breakdown by result goes in when type
 * tracking is on, and per-player totals and breakdowns when player tracking is on. Both handlers
 * run at MONITOR priority, so they see the final outcome.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Keeps track of events surrounding player logins.
 */
public final class Login extends AbstractFeature implements Listener {
	private static final long serialVersionUID = 4784539720587542512L;

	public Login(final ObleNo plugin) {
		super(plugin);
	}

	/** {@inheritDoc} */
	@Override
	public void populate(final Context c) {
		// nothing to do
	}

	/**
	 * Handles a player login event.
	 * 
	 * @param ev
	 *            A {@link PlayerLoginEvent}
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void loginFailures(PlayerLoginEvent ev) {
		// Allowed logins are skipped here because the join handler counts them, which keeps one
		// success from being counted twice.
		if (PlayerLoginEvent.Result.ALLOWED == ev.getResult())
			return;
		String p = ev.getPlayer().getName();
		String t = ev.getResult().name();

		if (p == null || t == null)
			return;

		Stat s = getStat("Logins").inc();
		if (plugin.config.trackTypes) {
			s.inc(t);
		}
		if (plugin.config.trackPlayers) {
			// Chains the player's total and that player's count for this result, e.g. KICK_BANNED.
			s.getPlayerStat(p).inc().inc(t);
		}
	}

	/**
	 * Handles the actual join event
	 * 
	 * @param ev
	 *            A {@link PlayerJoinEvent}
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void join(PlayerJoinEvent ev) {
		String name = ev.getPlayer().getName();
		Stat s = getStat("Logins").inc();

		if (plugin.config.trackTypes) {
			s.getGlobalStat("ALLOWED").inc();
		}
		if (plugin.config.trackPlayers) {
			s.getPlayerStat(name).inc().inc("ALLOWED");
		}
	}
}
