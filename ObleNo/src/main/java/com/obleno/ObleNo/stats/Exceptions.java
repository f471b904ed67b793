/*
 * Counts warning and severe log records per interval by installing itself as the filter on both
 * the server logger and the plugin logger, storing each record's level and message under its
 * sequence number. When the plugin's debug setting is on, a repeating task logs ten severe
 * messages on every run, which feeds records back through the same filter.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Time;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;

/**
 * Tracks severe and warning log records from Bukkit and this plugin.
 * 
 */
public final class Exceptions extends AbstractFeature implements Filter, Runnable {

	private static final long serialVersionUID = 871234872136481L;

	private int max = 5 * ObleNo.minutes;

	public Exceptions(ObleNo plugin) {
		super(plugin);
		Bukkit.getLogger().setFilter(this);
		plugin.getLogger().setFilter(this);
		if (plugin.config.debug) {
			// Runs with no initial delay and repeats every 1200 ticks, one minute at the usual 20
			// ticks per second.
			Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, 0L, 1200L);
		}
	}

	@Override
	public void populate(Context c) {
	}

	@Override
	public void run() {
		this.test();
	}

	public void test() {
		for (int ii = 0; ii < 10; ++ii) {
			plugin.getLogger().severe(ii + "");
		}
	}

	@Override
	public boolean isLoggable(LogRecord r) {
		int interval = Time.lastInterval(Time.lastInterval(Time.now()) - 1);
		// Stop recording once the interval already holds too many entries
		if (getStat("Exceptions", interval).getSubstats().size() > max) {
			// Always returning true means the filter only observes and never suppresses a record.
			return true;
		}
		Level lvl = r.getLevel();
		if (lvl == Level.SEVERE || lvl == Level.WARNING) {
			getStat("Exceptions", interval).inc().get(Long.toString(r.getSequenceNumber())).inc()
					.addMeta("lvl", lvl.toString()).addMeta("msg", r.getMessage());
		}
		return true;
	}
}
