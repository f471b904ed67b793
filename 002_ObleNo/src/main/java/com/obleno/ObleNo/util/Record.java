/*
 * Bundles an integer time, a feature name and a Stat tree into one serializable record.
 * toZhiRecord turns it into a protobuf message and toString into indented text. The feature-only
 * constructor stamps the current time and leaves the stat unset. setStat must therefore run before
 * either conversion, since both call methods on the stat.
 */
package com.obleno.ObleNo.util;

import com.mhpgroupllc.Zhi.util.Proto;

import java.io.Serializable;

/**
 * Stores an interval-feature-stats tuple Record stores a stat with the time and
 * feature name appended. This is useful for organizing and storing stats.
 */
public class Record implements Serializable {

  private static final long serialVersionUID = 823746287462384L;

  public final int time;

  public final String feature;

  public Stat stat;

  public Record(int time, String feature, Stat stat) {
    this.time = time;
    this.feature = feature;
    this.stat = stat;
  }

  public Record(String feature) {
    // The time is taken when the record is constructed, not when a stat is later attached through
    // setStat.
    time = Time.now();
    this.feature = feature;
    this.stat = null;
  }

  public void setStat(Stat stat) {
    this.stat = stat;
  }

  public Proto.ZhiRecord toZhiRecord() {
    Proto.ZhiRecord.Builder result = Proto.ZhiRecord.newBuilder();
    result.setFeature(feature);
    result.setTime(time);
    result.setStat(stat.toZhiStats());
    return result.build();
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder("\n");
    str.append("Time: ");
    str.append(time);
    str.append("(" + Time.toString(time) + ")\n");
    str.append("Feature: ");
    str.append(feature);
    str.append("\n");
    str.append("Stats: \n");
    str.append(stat.toString("\t"));
    str.append("\n");
    return str.toString();
  }
}
