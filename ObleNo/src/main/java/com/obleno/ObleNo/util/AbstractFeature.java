package com.obleno.ObleNo.util;

import com.obleno.ObleNo.ObleNo;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Abstract Feature class from which all features must inherit.
 */
public abstract class AbstractFeature implements Serializable {

  private static final long serialVersionUID = 3047833217062687596L;

  /**
   * Map from interval to feature ID (e.g. "breaks") feature to stat (e.g.
   * "DIRT").
   */
  public final ConcurrentMap<Integer, ConcurrentMap<String, Stat>> roots;

  /**
   * Reference to the main plugin.
   */
  protected final ObleNo plugin;

  /**
   * List of player names.
   */
  protected final Set<String> players;

  /**
   * Every feature shares the manager's stats and players maps, so stats written by one feature are
   * stored alongside all the others.
   */
  protected AbstractFeature(ObleNo plugin) {
    this.plugin = plugin;
    roots = plugin.fm.stats;
    players = plugin.fm.players;
  }

  /**
   * Populate the feature stats.
   * 
   * @param context
   *          the players, the interval to populate, and whether it is partial:
   *          the interval in progress rather than a full one.
   */
  public abstract void populate(Context context);

  /**
   * Add a set of stats read from a file. A stat that already exists for the
   * same interval and feature is kept unchanged.
   * 
   * @param file
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public void addRecords(File file) throws IOException, ClassNotFoundException {
    // Every exception is caught inside this method. A null, missing or empty file is silently
    // ignored, and other failures are only printed.
    try {
      ObjectInputStream in;
      ArrayList<Record> records;
      if (file == null) {
        throw new Exception("File cannot be null!");
      }
      FileInputStream fin = new FileInputStream(file);
      try {
        in = new ObjectInputStream(new BufferedInputStream(fin));
        // The cast is unchecked. A wrong element type surfaces as an exception in the loop below,
        // where it is caught and printed.
        records = (ArrayList<Record>) in.readObject();
      } finally {
        fin.close();
      }
      addRecords(records);
    } catch (EOFException e) {
    } catch (FileNotFoundException e) {
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  /**
   * Add a list of existing stats. A stat that already exists for the same
   * interval and feature is kept unchanged.
   * 
   * @param records
   */
  public void addRecords(ArrayList<Record> records) {
    if (records == null) {
      return;
    }
    for (Record record : records) {
      ConcurrentMap<String, Stat> map = getInterval(record.time);
      // Live stats win: a restored record never replaces a stat already present.
      map.putIfAbsent(record.feature, record.stat);
      roots.putIfAbsent(record.time, map);
    }
  }

  /**
   * Return the interval as specified.
   * 
   * @param interval
   *          the desired time.
   * @return map associated with the time.
   */
  protected ConcurrentMap<String, Stat> getInterval(final int interval) {
    // Get, then putIfAbsent, so concurrent callers end up with the same map; the losing caller
    // adopts the winner's.
    ConcurrentMap<String, Stat> result = roots.get(interval);
    if (result == null) {
      result = new ConcurrentHashMap<String, Stat>();
      ConcurrentMap<String, Stat> earlier = roots.putIfAbsent(interval, result);
      if (earlier != null) {
        result = earlier;
      }
    }
    return result;
  }

  /**
   * Get the stat for the specified interval with the specified name.
   * 
   * @param name
   * @param interval
   * @return
   */
  protected Stat getStat(final String name, final int interval) {
    final ConcurrentMap<String, Stat> stats = getInterval(interval);
    Stat result = stats.get(name);
    // Same race handling as getInterval, so one Stat object exists per name and interval.
    if (result == null) {
      result = new Stat(name, 0);
      Stat earlier = stats.putIfAbsent(name, result);
      if (earlier != null) {
        result = earlier;
      }
    }
    return result;
  }

  /**
   * Get the stats for the last interval.
   * 
   * @param name
   * @return
   */
  protected Stat getStat(final String name) {
    // Start of the current interval.
    int interval = Time.lastInterval(Time.now());
    return getStat(name, interval);
  }

  /**
   * Increment the event stat and relevant player stats for the specified
   * event/player.
   * 
   * @param name
   * @param entity
   * @return
   */
  protected Stat incPlayerStat(String name, String entity) {
    return getStat(name).inc().getPlayerStat(entity).inc();
  }

  /**
   * Increment the event stat and relevant player stats for the specified
   * event/player.
   * 
   * @param name
   * @param ev
   * @return
   */
  protected Stat incPlayerEvent(final String name, final PlayerEvent ev) {
    return incPlayerStat(name, ev.getPlayer().getName());
  }

  /**
   * Increment the event stat for the specified event/player under the specified
   * type.
   * 
   * @param id
   * @param p
   * @param sub
   *          the type (e.g. itemstack)
   * @return
   */
  protected Stat
      incEventWithSubtype(final String id, final Player p, final String sub) {
    // Raises the event total, the player's total and subtype, and the global subtype.
    Stat result = getStat(id).inc();
    result.getPlayerStat(p.getName()).inc().inc(sub);
    result.getGlobalStat(sub).inc();
    return result;
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder("Type: " + this.getClass()
        .getSimpleName() + "\n");
    for (Map.Entry<Integer, ConcurrentMap<String, Stat>> entry : roots
        .entrySet()) {
      // Keys are seconds. The long multiply avoids int overflow: 1,700,000,000 * 1000 does not fit
      // in an int.
      long time = entry.getKey() * 1000L;
      String date = new Date(time).toString();
      str.append("Time: " + entry.getKey() + " (" + date + ")" + "\n");
      for (Map.Entry<String, Stat> innerEntry : entry.getValue().entrySet()) {
        str.append("\tName: " + innerEntry.getKey() + "\n");
        str.append(innerEntry.getValue().toString("\t\t"));
      }
      str.append("\n");
    }
    return str.toString();
  }
}
