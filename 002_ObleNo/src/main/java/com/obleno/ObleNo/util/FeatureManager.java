/*
 * Runs the plugin's stat bookkeeping. Features are loaded by reflection into a map, and all of
 * them write into the shared stats map (interval key to stat name to Stat) and the player set,
 * which AbstractFeature's constructor takes from this manager. The constructor registers this
 * object as a repeating sync task. Each run prunes intervals older than a day, then either backs
 * the whole map up to the "backups" file or, early in an interval, hands every finished interval
 * to an async Sender. On a successful reply the Sender drops the sent intervals and the backup
 * file; on failure it writes those records to the backup file, which restore() later merges back
 * in.
 */
package com.obleno.ObleNo.util;

import com.google.protobuf.Message;
import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.MessageWriter.Reply;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Class that manages the enabled features FeatureManager mediates access to
 * resources shared by features including the counts map and player log.
 */
public class FeatureManager implements Listener, Runnable {

  /**
   * Reference to the main plugin.
   */
  private final ObleNo obleno;

  /**
   * Package prefix of the feature classes.
   */
  private final String _package;

  /**
   * Map of feature name to enabled feature instance.
   */
  public final ConcurrentMap<String, AbstractFeature> features;

  /**
   * Stats storage. Map of interval to feature to feature stat.
   */
  public final ConcurrentMap<Integer, ConcurrentMap<String, Stat>> stats;

  /**
   * Player list.
   */
  public final Set<String> players;

  /**
   * obleno is assigned before the player list is seeded because getOnlinePlayerNames reads it.
   * Players already online at load are added here, since onPlayerJoin only catches later joins.
   */
  public FeatureManager(ObleNo obleno, String _package) throws Exception {
    features = new ConcurrentHashMap<String, AbstractFeature>();
    stats = new ConcurrentHashMap<Integer, ConcurrentMap<String, Stat>>();
    players = new HashSet<String>();
    this._package = _package;
    this.obleno = obleno;
    players.addAll(getOnlinePlayerNames());
    if (obleno.config.send) {
      auth();
    }
    obleno.registerSyncRepeatingTask(1200, this);
  }

  /**
   * MONITOR priority only observes the join. The name stays in the set until updatePlayerList
   * finds the player offline.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onPlayerJoin(final PlayerJoinEvent ev) {
    players.add(ev.getPlayer().getName());
  }

  /**
   * Loads the class named by the package prefix plus the feature name through its one-argument
   * ObleNo constructor, so "Foo" with prefix "a.b." loads a.b.Foo. Only ClassNotFoundException is
   * logged and swallowed; any other reflection failure propagates to the caller.
   */
  public void add(final String feature) throws Exception {
    try {
      AbstractFeature f = (AbstractFeature) Class.forName(_package + feature)
          .getConstructor(ObleNo.class).newInstance(obleno);
      features.put(feature, f);
      if (f instanceof Listener) {
        obleno.getServer().getPluginManager()
            .registerEvents((Listener) f, obleno);
      }
      obleno.getLogger().fine(feature + " enabled!");
    } catch (ClassNotFoundException e) {
      obleno.getLogger().warning("Can't load " + feature);
    }
  }

  public void auth() {
    try {
      obleno.registerASyncTask(new Authenticator());
    } catch (Exception e) {
      obleno.getLogger().severe("Failed to spawn authentication thread: " + e);
    }
  }

  private class Authenticator implements Runnable {
    public final String code;

    public Authenticator() {
      code = obleno.config.code;
    }

    /**
     * With an empty message list, MessageWriter sends only the length-prefixed code and reads the
     * one-byte reply. An exception leaves reply at UNKNOWN, so it is logged as a failed
     * verification.
     */
    @Override
    public void run() {
      Reply reply = Reply.UNKNOWN;
      try {
        reply =
            new MessageWriter(new ArrayList<Message>(), code).setBinding(
                obleno.getServer().getIp(), 0).write(obleno.selectHost(),
                37996);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (reply != Reply.SUCCESS) {
        obleno.getLogger().warning("Verification Reply: " + reply.stmt());
      }
    }
  }

  /**
   * Write all stats to backup file.
   */
  public long backup() throws IOException {
    return backup(getRecords(true));
  }

  /**
   * Returns -1 when backups are disabled. Otherwise it returns write's result, which is the total
   * stat count in memory, not the number of records written.
   */
  public long backup(final List<Record> records) throws IOException {
    if (obleno.config.backup) {
      return write(obleno.openFile("backups"), records);
    } else {
      return -1;
    }
  }

  /**
   * Return the number of stats in the hashmap.
   * 
   * @return The number of stats.
   */
  public long count() {
    // Sums the sizes of the per-interval maps; two intervals holding 3 and 4 stats give 7.
    long result = 0;
    for (final ConcurrentMap<String, Stat> map : stats.values()) {
      result += map.size();
    }
    return result;
  }

  /**
   * Features populate first so the snapshot carries their latest values. Each Record pairs an
   * interval key with a stat name and its Stat.
   */
  private List<Record> getRecords(boolean partial) {
    populate(partial);
    List<Record> results = new ArrayList<Record>();
    for (Map.Entry<Integer, ConcurrentMap<String, Stat>> interval : stats
        .entrySet()) {
      for (Map.Entry<String, Stat> entry : interval.getValue().entrySet()) {
        results.add(new Record(interval.getKey(), entry.getKey(), entry
            .getValue()));
      }
    }
    return results;
  }

  /**
   * Return all records before the specified interval.
   * 
   * @param interval
   * @return
   */
  public List<Record> getRecordsBefore(int interval, boolean partial) {
    populate(partial);
    List<Record> results = new ArrayList<Record>();
    for (Map.Entry<Integer, ConcurrentMap<String, Stat>> _interval : stats
        .entrySet()) {
      // Strictly earlier only: with interval 7200, key 3600 is included and key 7200 is not.
      if (_interval.getKey() < interval) {
        for (Map.Entry<String, Stat> entry : _interval.getValue().entrySet()) {
          results.add(new Record(_interval.getKey(), entry.getKey(), entry
              .getValue()));
        }
      }
    }
    return results;
  }

  /**
   * Restore stats from backup file.
   */
  public long restore() throws IOException, ClassNotFoundException {
    // The merge goes through BasicFeature, so stats already in memory for the same interval and
    // name win over the file's copies.
    return read(obleno.openFile("backups"));
  }

  /**
   * Remove the named feature.
   */
  public void remove(final String feature) {
    // Only the listener is unregistered; stats the feature already wrote stay in the shared map.
    AbstractFeature f = features.remove(feature);
    if (f != null && f instanceof Listener) {
      HandlerList.unregisterAll((Listener) f);
    }
  }

  public void stop() {
    // Removing entries during keySet iteration is allowed because ConcurrentHashMap iterators are
    // weakly consistent and don't throw ConcurrentModificationException.
    for (final String feature : features.keySet()) {
      remove(feature);
    }
  }

  /**
   * Remove all stats in the specified interval.
   * 
   * @param interval
   */
  public void removeInterval(int interval) {
    stats.remove(interval);
  }

  public void run() {
    int now = Time.now();
    int timediff = now - Time.lastInterval(now);
    int interval = Time.lastInterval(Time.now());
    // Interval keys are seconds (AbstractFeature.toString multiplies them by 1000 to build dates).
    // This call therefore drops every interval at least 86400 seconds, one day, before the current
    // one.
    removeStatsBefore(interval - 24 * 60 * 60);
    // During the first 60 seconds of an interval (timediff 0 to 59) the run sends and prunes
    // players. At any other time it only rewrites the backup file with all intervals, partial one
    // included.
    if (timediff < 0 || timediff >= 60) {
      if (!obleno.config.backup) {
        return;
      }
      try {
        long count = backup(getRecords(true));
        // 0 means nothing is in memory and -1 means backups are off; neither is logged.
        if (count == 0 || count == -1) {
          return;
        }
        obleno.getLogger().fine("Backed up partial interval stats: " + count);
        return;
      } catch (IOException e) {
        obleno.getLogger().severe("Couldn't perform backup: " + e);
      }
    } else {
      if (obleno.config.send) {
        send();
      }
      updatePlayerList();
    }
  }

  public void send() {
    int interval = Time.lastInterval(Time.now());
    // Only intervals strictly before the current one are sent, so the interval in progress keeps
    // accumulating.
    List<Record> records = getRecordsBefore(interval, false);
    try {
      obleno.registerASyncTask(new Sender(records));
    } catch (Exception e) {
      obleno.getLogger().severe(e.toString());
    }
  }

  /**
   * Removes players who are no longer online.
   */
  public void updatePlayerList() {
    // Names of players who joined and left since the last send are dropped here.
    players.retainAll(getOnlinePlayerNames());
  }

  private class Sender implements Runnable {

    /**
     * A snapshot taken at send time; stats added while the request runs are not part of it.
     */
    private List<Record> records;

    int interval;

    public Sender(List<Record> records) {
      this.records = records;
      // Captured at construction, so the removal on success uses the same boundary that picked the
      // records, even if the reply arrives after the next interval begins.
      interval = Time.lastInterval(Time.now());
    }

    @Override
    public void run() {
      ArrayList<Message> messages = new ArrayList<Message>(records.size());
      for (Record r : records) {
        messages.add(r.toZhiRecord());
      }
      // Without sending, the records are appended to the "stats" file in the same size-prefixed
      // format, and nothing is removed from memory.
      if (obleno.config.send) {
        try {
          Reply reply = new MessageWriter(messages, obleno.config.code)
              .setBinding(obleno.getServer().getIp(), 0).write(
                  obleno.selectHost(), 37996);
          processReply(reply);
        } catch (Exception e) {
          obleno.getLogger().severe(e.toString());
        }
      } else {
        try {
          new MessageWriter(messages, obleno.config.code).write(obleno
              .openFile("stats"));
        } catch (Exception e) {
          obleno.getLogger().severe(e.toString());
        }
      }
    }

    private void attemptBackup() {
      if (!obleno.config.backup) {
        return;
      }
      String errormsg = "Couldn't perform backup after failed send: ";
      try {
        backup(records);
      } catch (Exception e) {
        obleno.getLogger().severe(errormsg + e);
      }
    }

    private void printRecords() {
      StringBuilder str = new StringBuilder();
      for (Record r : records) {
        str.append(r.toString());
      }
      if (str.length() != 0) {
        obleno.getLogger().finest(str.toString());
      }
    }

    private void processReply(Reply reply) {
      // CONNECT_ERROR is logged as a warning and every other failure as severe; in both cases the
      // unsent records go to the backup file.
      if (reply != Reply.SUCCESS) {
        if (reply == Reply.CONNECT_ERROR) {
          obleno.getLogger().warning(reply.stmt());
        } else {
          obleno.getLogger().severe(reply.stmt());
        }
        attemptBackup();
      } else {
        printRecords();
        obleno.getLogger().fine("Sent " + records.size() + " records");
        // Removes keys up to interval - 1, exactly the keys below interval that getRecordsBefore
        // sent. For example, interval 7200 removes 3600 but keeps 7200.
        removeStatsBefore(interval - 1);
        if (obleno.config.backup) {
          deleteBackupFile();
        }
      }
    }
  }

  private void deleteBackupFile() {
    try {
      // A failure to delete is ignored, so a stale backup can remain and be merged again by
      // restore.
      obleno.openFile("backups").delete();
    } catch (Exception e) {
    }
  }

  private List<String> getOnlinePlayerNames() {
    final Player[] players = obleno.getServer().getOnlinePlayers();
    final List<String> results = new ArrayList<String>(players.length);
    for (final Player p : players) {
      results.add(p.getName());
    }
    return results;
  }

  private void populate(boolean partial) {
    for (final AbstractFeature f : features.values()) {
      f.populate(partial);
    }
  }

  /**
   * A null file yields 0. Otherwise the BasicFeature constructor merges the file's records into
   * the shared map, and the result is the total stat count afterwards.
   */
  private long read(final File file) throws IOException, ClassNotFoundException {
    if (file == null) {
      return 0;
    }
    AbstractFeature feature = new BasicFeature(obleno, file);
    obleno.getLogger().finest("Backup read: " + feature.toString());
    return count();
  }

  private void removeStatsBefore(int interval) {
    for (Map.Entry<Integer, ConcurrentMap<String, Stat>> entry : stats
        .entrySet()) {
      // Inclusive bound. Removing during entrySet iteration is allowed on the concurrent map.
      if (entry.getKey() <= interval) {
        removeInterval(entry.getKey());
      }
    }
  }

  /**
   * Write stats to disk while preserving features and intervals.
   * 
   * @param file
   *          the file to write out.
   * @param records
   *          the records to write.
   * @throws IOException
   */
  private long write(final File file, List<Record> records) throws IOException {
    // The stream is opened without append, so each backup replaces the previous file.
    ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
        new FileOutputStream(file)));
    out.writeObject(records);
    out.close();
    StringBuilder str = new StringBuilder();
    for (Record r : records) {
      str.append(r.toString());
    }
    if (str.length() > 0) {
      obleno.getLogger().finest("Backup written:" + str.toString());
    }
    return count();
  }

  /**
   * Writes a snapshot of every interval, the partial one included.
   */
  private long write(final File file) throws IOException {
    return write(file, getRecords(true));
  }

}
