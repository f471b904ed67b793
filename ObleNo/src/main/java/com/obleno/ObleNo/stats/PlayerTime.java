/*
 * Measures how long each player was online. Join and quit handlers store Time.now() per name in
 * two concurrent maps, and populate turns them into a per-player time and a total for the
 * context's interval. A missing join is taken as the start of the previous interval, and a missing
 * quit as the start of the current one. Only a non-partial populate clears the maps.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Time;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tracks player login duration.
 * 
 */
public final class PlayerTime extends AbstractFeature implements Listener {

	private static final long serialVersionUID = -538941375345631141L;

	private final ConcurrentHashMap<String, Integer> logins = new ConcurrentHashMap<String, Integer>();
	private final ConcurrentHashMap<String, Integer> logouts = new ConcurrentHashMap<String, Integer>();
	private final Logger log;

	public PlayerTime(ObleNo plugin) {
		super(plugin);
		this.log = plugin.getLogger();
	}

	@Override
	public void populate(Context c) {
		int interval = c.getInterval();
		int total = 0;
		for (String name : c.getPlayers()) {
			int joinTime, quitTime, time;
			if (logins.containsKey(name)) {
				joinTime = logins.get(name);
			} else {
				// TODO Hard coding previous interval is not awesome
				joinTime = Time.lastInterval(Time.lastInterval(Time.now()) - 1);
			}
			if (logouts.containsKey(name)) {
				quitTime = logouts.get(name);
			} else {
				quitTime = Time.lastInterval(Time.now());
			}
			// A join later than the quit means the player came back after leaving, so the time
			// runs from that join to the current interval start; for example, join 700 and quit
			// 650 with the interval starting at 900 gives 200.
			if (joinTime > quitTime) {
				time = Time.lastInterval(Time.now()) - joinTime;
			} else {
				time = quitTime - joinTime;
			}
			getStat("PlayerTime", interval).getPlayerStat(name).set(time);
			total += time;
		}
		getStat("PlayerTime", interval).set(total);
		if (!c.isPartial()) {
			logins.clear();
			logouts.clear();
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void join(PlayerJoinEvent ev) {
		logins.put(ev.getPlayer().getName(), Time.now());
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void leave(PlayerQuitEvent ev) {
		logouts.put(ev.getPlayer().getName(), Time.now());
	}
}
