/*
 * Measures the server tick rate. Repeating sync tasks run StartCount, which records the wall-clock
 * milliseconds and the first world's full time. StartCount then schedules an EndCount for duration
 * seconds later. EndCount turns the differences into ticks per second and stores samples within 0
 * to 25 in a map keyed by the current milliseconds. On a full call only, populate averages the
 * stored samples, writes the average to "TickRate" for the interval before the current one and
 * clears the map.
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

/**
 * The Class TickRate records the clock-cycle rate.
 */
public final class TickRate extends AbstractFeature {

    private static final long serialVersionUID = -1017990934432419518L;
    private ConcurrentMap<Long, Double> ticks = new ConcurrentHashMap<Long, Double>();

    //How many seconds between counts
    public int frequency = 30;
    //How many seconds to count for
    public int duration = 30;

    /**
     * Instantiates a new tick rate.
     *
     * @param plugin the plugin instance
     */
    public TickRate (final ObleNo plugin) {
        super(plugin);
        try {
            if (plugin.config.debug &&  plugin.config.secondlyTicks) {
                // Both registrations convert seconds to ticks at 20 ticks per second. With debug
                // and secondlyTicks on, a one-second count also starts every 20 ticks.
                plugin.registerSyncRepeatingTask(20, new StartCount(1));
            }
            // With the defaults of 30 and 30, a 30-second count starts every 600 ticks, so each
            // count ends about when the next one begins.
            plugin.registerSyncRepeatingTask(20 * this.frequency, new StartCount(this.duration));
        } catch (final Exception e) {
            plugin.getLogger().severe("Failed to start the tick rate count thread.");
        }
    }



    @Override
    public void populate(final boolean partial) {
        // Returning here on an empty map avoids dividing by a size of zero.
        if (partial || ticks.size() < 1) {
            return;
        }

        double total = 0;
        for(final Map.Entry<Long, Double> tick : ticks.entrySet())
        {
            total += tick.getValue();
        }

        // For example, samples of 19.5 and 20.0 give 39.5 / 2 = 19.75.
        final double average = threeDecimalPlaces(total / ticks.size());

        final int interval = Time.lastInterval(Time.lastInterval(Time.now())-1);
        this.getStat("TickRate", interval).setPolled(true).set(average);
        // Clearing after the write makes the next average use only new samples.
        ticks.clear();
        plugin.getLogger().fine("Average clock rate at " + new Date() + " is: " + average);

    }

    private long getTime() {
        return this.plugin.getServer().getWorlds().get(0).getFullTime();
    }

    private final class StartCount implements Runnable {

        private final int duration;

        private StartCount(final int duration) {
            this.duration = duration;
        }

        @Override
        public void run() {

            // Store the time and clock tick count
            final long time = System.currentTimeMillis();
            final long ticks = TickRate.this.plugin.getServer()
                    .getWorlds()
                    .get(0).getFullTime();
            final Runnable task = new EndCount(time,ticks);
            try {
                TickRate.this.plugin.getServer()
                .getScheduler()
                .scheduleSyncDelayedTask(
                        TickRate.this.plugin,
                        task,
                        this.duration * 20);
            } catch (final Exception e) {
                plugin.getLogger().severe("Failed to start the tick rate count thread.");
            }
        }
    }

    private final class EndCount implements Runnable {
        final long startTime;
        final long startTick;

        EndCount(final long time, final long tick) {
            this.startTime = time;
            this.startTick = tick;
        }

        @Override
        public void run() {

            final long curTime = System.currentTimeMillis();
            final long curTick = TickRate.this.plugin.getServer()
                                             .getWorlds()
                                             .get(0)
                                             .getFullTime();
            final long elapsedTicks = curTick - this.startTick;
            final double elapsedSecs = (curTime - this.startTime) / 1000.0;
            // For example, 600 ticks over 30.2 seconds gives 19.867549..., which is truncated to
            // 19.867.
            final double rate = threeDecimalPlaces(elapsedTicks / elapsedSecs);
            TickRate.this.plugin.getLogger().finest("Last clock rate: " + rate);
            // Bound between 0 and 25 ticks per second
            if (rate < 0 || rate > 25) {
                // Samples outside 0 to 25 are discarded and never reach the average.
                return;
            }

            // Two counts ending in the same millisecond share a key, so the later one replaces the
            // earlier.
            TickRate.this.ticks.put(new Date().getTime(), rate);

        }

    }

    private static double threeDecimalPlaces(final double n) {
        // Math.floor truncates toward negative infinity, so 19.8679 becomes 19.867 and negative
        // values move further down.
        return Math.floor(n * 1000) / 1000;
    }

}
