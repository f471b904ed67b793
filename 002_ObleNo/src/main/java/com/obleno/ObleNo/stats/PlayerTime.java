/*
 * Tracks how long each player is online per interval. The join handler stamps a login time and
 * drops any quit stamp, and the quit handler stamps a quit time. populate turns these stamps into
 * per-player seconds and a total under "PlayerTime". A partial call writes against the interval
 * Time.lastInterval gives for now. A full call writes against the interval before that, then
 * prunes old login stamps and clears all quit stamps. Both maps are keyed by player name and
 * shared between the handlers and populate.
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

/**
 * Records how long players are online per interval.
 */
public final class PlayerTime extends AbstractFeature implements Listener {

    private static final long serialVersionUID = -538941375345631141L;

    private final ConcurrentMap<String, Integer> logins = new ConcurrentHashMap<String, Integer>();
    private final ConcurrentMap<String, Integer> logouts = new ConcurrentHashMap<String, Integer>();

    /**
     * Instantiates a new player time.
     *
     * @param plugin the plugin instance
     */
    public PlayerTime(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final boolean partial) {
        int interval = Time.lastInterval(Time.now());
        if (!partial) {
            // A full update is recorded against the previous interval
            interval = Time.lastInterval(interval - 1);
        }
        int total = 0;
        for (final String name : this.players) {

            // The span ends at the quit stamp if the player left, otherwise at the current time.
            final int end = (this.logouts.containsKey(name)) ? this.logouts.get(name) : Time.now();
            // If a login stamp is known, the time is end minus login, for example 1300 - 1000 =
            // 300. If only a quit stamp is known, the time is end minus interval. If neither is
            // known, the player counts for a whole Time.periodInSeconds.
            final int time = (this.logins.containsKey(name)) ?
                    end - this.logins.get(name) : (this.logouts.containsKey(name)) ? end - interval : Time.periodInSeconds;
            this.getStat("PlayerTime", interval).getPlayerStat(name).set(time).setPolled(true);
            total += time;
        }
        // The total is the sum of the per-player values written in the loop above.
        this.getStat("PlayerTime", interval).setPolled(true).set(total);

        if (!partial) {
            for (final Map.Entry<String, Integer> entry : this.logins.entrySet())
            {
                final String key = entry.getKey();
                final int value = entry.getValue();
                // A login stamp survives only if it is at or after Time.lastInterval(Time.now()).
                // ConcurrentHashMap allows this removal while its entry set is being iterated.
                if (value < Time.lastInterval(Time.now())) {
                    this.logins.remove(key);
                }
            }
            // Quit stamps are dropped, so the next full period starts without them.
            this.logouts.clear();
        }
    }

    /**
     * Join.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void join(final PlayerJoinEvent ev) {
        this.logins.put(ev.getPlayer().getName(), Time.now());
        // A rejoin drops the earlier quit stamp, so the span end falls back to the current time.
        this.logouts.remove(ev.getPlayer().getName());
    }

    /**
     * Leave.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void leave(final PlayerQuitEvent ev) {
        this.logouts.put(ev.getPlayer().getName(), Time.now());
    }
}
