/*
 * Counts login attempts in the Logins stat from two events. Refused attempts are counted when the
 * login result is anything but ALLOWED, and successful ones when the player actually joins, so an
 * allowed attempt is counted once, on join. Depending on config, each count is also split by
 * result name and by player name. Populate adds nothing.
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
 * Tracks player logins and login failures.
 * 
 */
public final class Login extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 4784539720587542512L;

	public Login(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(Context c) {
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void loginFailures(PlayerLoginEvent ev) {
		if (PlayerLoginEvent.Result.ALLOWED == ev.getResult()) {
			return;
		}
		String p = ev.getPlayer().getName();
		String t = ev.getResult().name();
		Stat s = getStat("Logins").inc();
		// A refused attempt with result KICK_FULL, for example, adds one to Logins and one to its
		// KICK_FULL entry.
		if (plugin.config.trackTypes) {
			s.inc(t);
		}
		if (plugin.config.trackPlayers) {
			s.getPlayerStat(p).inc().inc(t);
		}
	}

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
