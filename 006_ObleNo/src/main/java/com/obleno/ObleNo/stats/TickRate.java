/*
 * Estimates the server tick rate. It compares the advance of the first world's full time against
 * wall-clock time over a fixed window. The constructor schedules a repeating StartCount, which
 * records a start point and schedules an EndCount duration seconds later. EndCount stores the
 * measured rate in the ticks map under its millisecond timestamp. A full populate averages the
 * stored samples into the previous interval's "TickRate" stat and then clears the map.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Time;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.World;

public final class TickRate extends AbstractFeature
{
	private static final long serialVersionUID = -1017990934432419518L;
	private ConcurrentMap<Long, Double> ticks;
	/**
	 * Both values are read once in the constructor: frequency spaces sample starts by 20 *
	 * frequency ticks, and duration sets each window length. Later assignments do not change the
	 * tasks already scheduled.
	 */
	public int frequency = 30;
	public int duration = 30;

	public TickRate(ObleNo plugin)
	{
		super(plugin);
		ticks = new ConcurrentHashMap<Long, Double>();
		try
		{
			// A one-second sampler runs alongside the normal one only when both debug and
			// secondlyTicks are enabled.
			if (plugin.config.debug && plugin.config.secondlyTicks)
				plugin.registerSyncRepeatingTask(20, new StartCount(1));
			plugin.registerSyncRepeatingTask(20 * frequency, new StartCount(duration));
		} catch (Exception e)
		{
			plugin.getLogger().severe("Failed to start the tick rate count thread.");
		}
	}

	public void populate(boolean partial)
	{
		if (partial) return;
		// With no samples, no stat is written and the interval is left untouched.
		if (ticks.size() < 1) return;

		double total = 0.0D;
		for (Map.Entry<Long, Double> entry : ticks.entrySet())
			total += entry.getValue();

		plugin.getLogger().finest("size: " + ticks.size());
		final double average = threeDecimalPlaces(total / ticks.size());
		plugin.getLogger().finest("Average estimated to be: " + average);

		// The average is stored against the interval before the current one, the one a full
		// populate closes out.
		int interval = Time.lastInterval(Time.lastInterval(Time.now()) - 1);
		getStat("TickRate", interval).setPolled(true).set(average);

		ticks.clear();
		plugin.getLogger().fine("Average clock rate at " + new Date() + " is: " + average);
	}

	private long getTime()
	{
		World world = plugin.getServer().getWorlds().get(0);
		return world.getFullTime();
	}

	private final class EndCount implements Runnable
	{
		/**
		 * Wall-clock milliseconds and the world's full time captured when the window opened.
		 */
		final long startTime;
		final long startTick;

		EndCount(final long time, final long tick)
		{
			startTime = time;
			startTick = tick;
		}

		public void run()
		{
			long curTime = System.currentTimeMillis();
			World world = plugin.getServer().getWorlds().get(0);
			long curTick = world.getFullTime();

			long elapsedTicks = curTick - startTick;

			double elapsedSecs = (curTime - startTime) / 1000.0D;
			// Rate is ticks per real second; 600 ticks over 30.5 s gives 19.672 after truncation.
			double rate = TickRate.threeDecimalPlaces(elapsedTicks / elapsedSecs);
			// discard implausible measurements
			if ((rate < 0.0D) || (rate > 25.0D)) return;
			ticks.put(new Date().getTime(), rate);
		}
	}

	private final class StartCount implements Runnable
	{
		private final int duration;

		private StartCount(int duration)
		{
			this.duration = duration;
		}

		public void run()
		{
			long time = System.currentTimeMillis();
			World world = plugin.getServer().getWorlds().get(0);
			long tick = world.getFullTime();
			Runnable task = new TickRate.EndCount(time, tick);
			try
			{
				// Delay is duration * 20 ticks, which spans duration seconds when the server runs
				// at its nominal 20 ticks per second.
				plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, task, duration * 20);
			} catch (Exception e)
			{
				plugin.getLogger().severe("Failed to start the tick rate count thread.");
			}
		}
	}

	private static double threeDecimalPlaces(double n)
	{
		// Floors rather than rounds, so 19.6729 becomes 19.672.
		return Math.floor(n * 1000.0D) / 1000.0D;
	}
}
