/*
 * Counts warning and severe log records per time interval under the "Exceptions" stat. The
 * constructor installs the instance as the filter on both the Bukkit logger and the plugin's own
 * logger, so records passing through either logger reach isLoggable. The run method emits ten
 * severe records that go through the same path.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Time;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

final public class Exceptions extends AbstractFeature implements Filter, Runnable
{
    private static final long serialVersionUID = 871234872136481L;
    
    private int max = 5 * ObleNo.minutes;

    // --------------------------------
    public Exceptions(ObleNo plugin)
    {
        super(plugin);
        
        // The bukkit logger filters
        final Logger logger = Bukkit.getLogger();
        // Logger.setFilter replaces any filter already set on that logger.
        logger.setFilter(this);

        // Our own logger is done via info()/warning()/severe()
        plugin.getLogger().setFilter(this);
    }

    // --------------------------------
    @Override
    public void populate(Context context) {
        // Do nothing
    }
    
    // -------------------------------- Task that logs a burst of test errors
    @Override
    public void run()
    {
        for (int ii = 0; ii < 10; ++ii) {
            plugin.getLogger().severe("" + ii);
        }
    }

    // -------------------------------- Filter events
    @Override
    public boolean isLoggable(LogRecord r) {
    	
        // Last interval
        final int interval = Time.lastInterval(Time.lastInterval(Time.now())-1);
        final Level lvl = r.getLevel();

        if (lvl == Level.SEVERE || lvl == Level.WARNING) {
            getStat("Exceptions", interval).inc();
        }

        // Records are only counted and never dropped.
        return true;
    }
}
