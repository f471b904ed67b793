/*
 * Holds one feature's statistics sample together with its time and period, and turns it into a
 * Proto.ZhiRecord message or a multi-line text. A record built from only a feature name has no
 * Stat until setStat is called, and both toZhiRecord and toString call methods on stat, so they
 * need setStat first.
 */
package com.obleno.ObleNo.util;

import com.obleno.ObleNo.ObleNo;
import com.mhpgroupllc.Zhi.util.Proto;

import java.io.Serializable;

public class Record implements Serializable {

	private static final long serialVersionUID = 823746287462384L;
	public final int time;
	public final int period;
	public final String feature;
	public Stat stat;

	public Record(int time, int period, String feature, Stat stat) {
	    this.time = time;
	    this.period = period;
	    this.feature = feature;
	    this.stat = stat;
	}
    public Record(String feature) {
        this.time = Time.now();
        // Period is ObleNo.minutes times 60, so 5 minutes gives 300.
        this.period = ObleNo.minutes * 60;
        this.feature = feature;
        this.stat = null;
	}


	// Set report when Record instance was created already. 
	public void setStat(Stat stat) {
        this.stat = stat;
	}

    public Proto.ZhiRecord toZhiRecord() {
        Proto.ZhiRecord.Builder result = Proto.ZhiRecord.newBuilder();
        result.setFeature(this.feature);
        result.setTime(this.time);
        // The record's period goes into the message's interval field.
        result.setInterval(this.period);
        result.setStat(this.stat.toZhiStats());
        return result.build();
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("\n");
        builder.append("Time: ");
        builder.append(this.time);
        builder.append("(");
        builder.append(Time.toString(this.time));
        builder.append(")\n");
        builder.append("Feature: "); builder.append(feature); builder.append("\n");
        builder.append("Period: "); builder.append(this.period); builder.append("\n");
        builder.append("Stats: \n");
        // Each Stat line gets a tab prefix so it sits under the Stats heading.
        builder.append(this.stat.toString("\t")); builder.append("\n");
        return builder.toString();
    }
    
    
}
