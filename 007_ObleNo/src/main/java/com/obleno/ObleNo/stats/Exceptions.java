/*
 * Counts WARNING and SEVERE records from the server and plugin loggers into a per-interval
 * "Exceptions" stat, acting as a logging filter that passes every record.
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

public final class Exceptions extends AbstractFeature implements Filter, Runnable{
	
	private static final long serialVersionUID = 871234872136481l;
	private int max = 5 * ObleNo.minutes;
	
	public Exceptions(ObleNo plugin) {
		super(plugin);
		
		// Setting a filter replaces any filter already on that logger, so records from both
		// loggers reach isLoggable.
		Bukkit.getLogger().setFilter(this);
		plugin.getLogger().setFilter(this);
	}
		
	@Override
	public void populate(Context context){
		
	}
	
	@Override
	public void run(){
	
	}
	
	public void test(){
		// Logs ten SEVERE records, "0" to "9", and the filter counts each one.
		for(int ii = 0; ii < 10; ii++){
			this.plugin.getLogger().severe(""+ii);
		}
	}

	@Override
	public boolean isLoggable(LogRecord r){
		// Takes lastInterval of the current time, subtracts one, and passes the result through
		// lastInterval again.
		int interval = Time.lastInterval(Time.lastInterval(Time.now()) - 1);
		Level lvl = r.getLevel();
		// Counts warnings and errors, but never suppresses a log record
		if(lvl == Level.SEVERE || lvl == Level.WARNING)
			this.getStat("Exceptions", interval).inc();
		return true;
	}
}
