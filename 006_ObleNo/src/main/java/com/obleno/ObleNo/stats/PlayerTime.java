/*
 * Tracks how long each online player spends on the server within a stats interval. Join and quit
 * handlers record Time.now() stamps in two concurrent maps. populate reads those maps and writes
 * per-player and total durations to the "PlayerTime" stat. A partial populate reports the current
 * interval, while a full one reports the previous interval and then prunes the maps.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Time;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerTime extends AbstractFeature implements Listener
{
	private static final long serialVersionUID = -538941375345631141L;
	private final ConcurrentMap<String, Integer> logins = new ConcurrentHashMap<String, Integer>();
	private final ConcurrentMap<String, Integer> logouts = new ConcurrentHashMap<String, Integer>();

	public PlayerTime(ObleNo plugin)
	{
		super(plugin);
	}

	public void populate(boolean partial)
	{
		int interval = Time.lastInterval(Time.now());
		// A full populate closes out the interval before the current one; a partial one updates
		// the interval still in progress.
		if (partial == false) interval = Time.lastInterval(interval - 1);

		int total = 0;

		for (String name : players)
		{
			// A player with no recorded login is counted from the interval start, and one with no
			// logout up to the start of the current interval; with interval 1000, login 1200 and
			// current start 1300, time is 100.
			final int joinTime = logins.containsKey(name) ? (logins.get(name))
			                                        : interval;
			final int quitTime = logouts.containsKey(name) ? logouts.get(name)
			                                         : Time.lastInterval(Time.now());
			final int time = quitTime - joinTime;
			getStat("PlayerTime", interval).getPlayerStat(name).set(time).setPolled(true);
			total += time;
		}
		getStat("PlayerTime", interval).setPolled(true).set(total);

		if (partial == false)
			for (Map.Entry<String, Integer> entry : logins.entrySet())
			{
				final String key = entry.getKey();
				final int value = entry.getValue();
				// Only logins older than the current interval start are dropped; players who
				// joined during it keep their exact join time for the next report.
				if (value < Time.lastInterval(Time.now())) logins.remove(key);
			}
		if (partial == false) logouts.clear();
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void join(PlayerJoinEvent ev)
	{
		logins.put(ev.getPlayer().getName(), Time.now());
		// Clearing any old logout makes a rejoining player count as still online.
		logouts.remove(ev.getPlayer().getName());
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void leave(PlayerQuitEvent ev)
	{
		logouts.put(ev.getPlayer().getName(), Time.now());
	}
}
