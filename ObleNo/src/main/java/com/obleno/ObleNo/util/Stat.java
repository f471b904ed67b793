package com.obleno.ObleNo.util;

import com.mhpgroupllc.Zhi.util.Proto;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Stat object used by most features. The stat structure is basically a
 * simple tree allowing features to easily store all accumulable relevant
 * information. It also contains fields to indicate how particular stats should
 * be interpreted.
 */
public class Stat implements Serializable {

  private static final long serialVersionUID = -1033138090626806275L;

  /**
   * Effectively the raw value of the stat.
   */
  private double value;

  /**
   * Effectively the name of the stat.
   */
  private String id;

  /**
   * How this stat should be separated in the chart (e.g. "byType", "byUser").
   */
  private String division;

  /**
   * Arbitrary metadata for handling per-stat information.
   */
  private final Map<String, String> meta;

  /**
   * A stat may have substats for each of its different types. This data
   * structure is helpful for handling relationships such as user -> type or
   * type -> user.
   */
  private final Map<String, Stat> substats;

  /**
   * Whether or not this stat requires a direction when considering division.
   */
  private boolean isDirected;

  /**
   * Whether the raw value is sent instead of a rounded count.
   */
  private boolean isPolled;

  public Stat(final String id, final double val) {
    division = "byType";
    meta = new ConcurrentHashMap<String, String>();
    substats = new ConcurrentHashMap<String, Stat>();
    isDirected = false;
    isPolled = false;
    this.id = id;
    this.value = val;
  }

  public Stat(final String id, final int val) {
    this(id, (double) val);
  }

  public String toString(final String linePrefix) {
    StringBuilder str = new StringBuilder();
    str.append(linePrefix + "id: " + id + "\n");
    str.append(linePrefix + "division: " + division + "\n");
    str.append(linePrefix + "value: " + value + "\n");
    if (!meta.isEmpty()) {
      str.append(linePrefix + "metas:" + "\n");
      for (Map.Entry<String, String> entry : meta.entrySet()) {
        str.append(linePrefix + "\t" + entry.getKey() + ": " + entry.getValue()
            + "\n");
      }
    }
    if (!substats.isEmpty()) {
      str.append(linePrefix + "substats:" + "\n");
      for (Map.Entry<String, Stat> entry : substats.entrySet()) {
        str.append(entry.getValue().toString(linePrefix + "\t"));
      }
    }
    return str.append("\n").toString();
  }

  public boolean metaHas(final String key, final String val) {
    return Objects.equals(meta.get(key), val);
  }

  /**
   * Adds the specified value to the specified metadata key. Note this interface
   * overwrites the old meta value, if it exists!
   * 
   * @param key
   * @param val
   * @return
   */
  public Stat addMeta(final String key, final String val) {
    meta.put(key, val);
    return this;
  }

  /**
   * Appends the specified value to the specified metadata value. Note that this
   * retains the old value and adds another value which may not be parsed
   * correctly.
   * 
   * @param key
   * @param val
   * @param delim
   * @return
   */
  public Stat appendMeta(String key, String val, String delim) {
    String oldVal = meta.get(key);
    if (oldVal == null) {
      return addMeta(key, val);
    }
    meta.put(key, oldVal + delim + val);
    return this;
  }

  /**
   * Appends the specified value using a newline as delimiter.
   * 
   * @param key
   * @param val
   * @return
   */
  public Stat appendMeta(final String key, final String val) {
    return appendMeta(key, val, "\n");
  }

  private Stat addSubstat(String key, int val) {
    return addSubstat(key, (double) val);
  }

  private Stat addSubstat(final String key, double val) {
    if (key.isEmpty()) {
      return null;
    }
    Stat child = new Stat(key, val);
    substats.put(key, child);
    return child;
  }

  public Stat setDivision(String div) {
    division = div;
    return this;
  }

  public Stat setDirected(boolean val) {
    isDirected = val;
    return this;
  }

  public Stat setPolled(final boolean val) {
    isPolled = val;
    return this;
  }

  public Stat get(String... strings) {
    Stat stat = this;
    Stat lastStat = this;
    for (final String key : strings) {
      stat = lastStat.substats.get(key);
      if (stat == null) {
        stat = lastStat.addSubstat(key, 0);
      }
      lastStat = stat;
    }
    return stat;
  }

  public Stat getPlayerStat(String playerName) {
    if (playerName.isEmpty()) {
      return null;
    }
    return get(playerName).setDivision("byUser");
  }

  public Stat getGlobalStat(String statName) {
    return get(statName);
  }

  public Stat set(int val, String... strings) {
    return set((double) val, strings);
  }

  public Stat set(double val, String... strings) {
    Stat stat = get(strings);
    stat.value = val;
    return this;
  }

  public Map<String, Stat> getSubstats() {
    return substats;
  }

  public boolean hasChild(String key) {
    return substats.containsKey(key);
  }

  public Stat getChild(String key) {
    return substats.get(key);
  }

  public double getValue() {
    return value;
  }

  public Stat inc(final String... strings) {
    Stat stat = get(strings);
    stat.value++;
    return this;
  }

  public Proto.ZhiStat toZhiStats() {
    Proto.ZhiFreqMeta.Builder metas = Proto.ZhiFreqMeta.newBuilder();
    Proto.ZhiStat.Builder result = Proto.ZhiStat.newBuilder();
    if (isPolled) {
      result.setCount(-1);
      result.setValue(value);
    } else {
      result.setCount((int) Math.round(value));
    }
    result.setId(id);
    result.setDivision(division);

    for (Map.Entry<String, String> ptr : meta.entrySet()) {
      metas.setKey(ptr.getKey());
      metas.setVal(ptr.getValue());
      result.addMeta(metas);
      metas.clear();
    }

    for (Map.Entry<String, Stat> entry : substats.entrySet()) {
      result.addSubStats(entry.getValue().toZhiStats());
    }
    return result.build();
  }
}
