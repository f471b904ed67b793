/*
 * Counts warning and severe records from the server and plugin loggers into an "Exceptions" stat,
 * with one child entry per record keyed by its sequence number and carrying its level and message,
 * while letting every record through.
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

public final class Exceptions extends AbstractFeature implements Filter {

  private static final long serialVersionUID = 871234872136481L;

  public Exceptions(ObleNo plugin) {
    super(plugin);
    // Setting this as the filter replaces any filter already on each logger, so every record they
    // handle reaches isLoggable.
    Bukkit.getLogger().setFilter(this);
    plugin.getLogger().setFilter(this);
  }

  @Override
  public void populate(Context context) {}

  @Override
  public boolean isLoggable(LogRecord r) {
    final Level lvl = r.getLevel();
    if (lvl == Level.SEVERE || lvl == Level.WARNING) {
      final int interval =
        Time.lastInterval(Time.lastInterval(Time.now()) - 1);
      getStat("Exceptions", interval).inc().
                        get(Long.toString(r.getSequenceNumber())).inc().
                        addMeta("lvl", lvl.toString()).
                        addMeta("msg", r.getMessage());
    }
    // Returning true means counting never suppresses a record, whatever its level.
    return true;
  }

}
