/*
 * Estimates the server tick rate. Repeating tasks note the wall clock and the first world's full
 * time, then a delayed task reads both again and stores ticks per second. Populate averages the
 * stored samples into the TickRate stat of the previous interval and empties them, but only for a
 * non-partial context that has samples.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Time;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;

/**
 * Tracks the tick rate (lag) over time.
 * 
 */
public final class TickRate extends AbstractFeature {

	private static final long serialVersionUID = -1017990934432419518L;

	private ConcurrentMap<Long, Double> ticks = new ConcurrentHashMap<Long, Double>();
	public int frequency = 30;
	public int duration = 30;

	public TickRate(ObleNo plugin) {
		super(plugin);

		try {
			if (plugin.config.debug && plugin.config.secondlyTicks) {
				plugin.registerSyncRepeatingTask(20, new StartCount(1));
			}
			// Frequency and duration are read here, so changing them after construction does not
			// alter the registered tasks; at 30 each, a 600-tick sample starts every 600 ticks.
			plugin.registerSyncRepeatingTask(20 * frequency, new StartCount(duration));
		} catch (Exception e) {
			plugin.getLogger().severe("Failed to start the tick rate count thread.");
		}
	}

	@Override
	public void populate(Context context) {
		if (context.isPartial() || ticks.size() < 1) {
			return;
		}

		double total = 0;
		for (Map.Entry<Long, Double> entry : ticks.entrySet()) {
			total += entry.getValue();
		}
		double average = threeDecimalPlaces(total / ticks.size());

		int interval = Time.lastInterval(Time.lastInterval(Time.now()) - 1);
		getStat("TickRate", interval).setPolled(true).set(average);
		ticks.clear();
	}

	/**
	 * Returns the ticks of the first world.
	 * 
	 * @return long
	 */
	private long getTime() {
		return Bukkit.getWorlds().get(0).getFullTime();
	}

	private static double threeDecimalPlaces(double n) {
		// Truncates toward negative infinity, so 19.98765 becomes 19.987.
		return Math.floor(n * 1000) / 1000;
	}

	private final class StartCount implements Runnable {

		private final int duration;

		private StartCount(int duration) {
			this.duration = duration;
		}

		@Override
		public void run() {
			long time = System.currentTimeMillis();
			long tick = Bukkit.getWorlds().get(0).getFullTime();
			Runnable task = new EndCount(time, tick);
			try {
				Bukkit.getScheduler().scheduleSyncDelayedTask(TickRate.this.plugin, task, this.duration * 20);
			} catch (Exception e) {
				TickRate.this.plugin.getLogger().severe("Failed to start the tick rate count thread.");
			}
		}
	}

	private final class EndCount implements Runnable {

		final long startTime;
		final long startTick;

		EndCount(long time, long tick) {
			this.startTime = time;
			this.startTick = tick;
		}

		@Override
		public void run() {
			long curTime = System.currentTimeMillis();
			long curTick = Bukkit.getWorlds().get(0).getFullTime();
			long elapsedTicks = curTick - startTick;
			double elapsedSecs = (curTime - startTime) / 1000.0;
			// For example, 600 ticks over 30.5 seconds gives 19.672 after truncation.
			double rate = elapsedTicks / elapsedSecs;
			rate = threeDecimalPlaces(rate);
			// Discard implausible measurements
			if (rate < 0 || rate > 25) {
				return;
			}
			// Samples are keyed by the wall-clock millisecond, so if two are taken in the same
			// millisecond only the later one is kept.
			ticks.put(new Date().getTime(), rate);
		}
	}
}
