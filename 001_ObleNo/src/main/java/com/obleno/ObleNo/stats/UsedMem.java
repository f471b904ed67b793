/*
 * Reports the JVM's total allocated heap converted to megabytes by dividing bytes by 1048576, for
 * example 536870912 bytes becomes 512.0, under "UsedMemMB" for the current interval on partial
 * polls or the previous one on full polls.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Time;

/**
 * Measures the total amount of allocated memory available to the server.
 *
 */
public final class UsedMem extends AbstractFeature {
	private static final long serialVersionUID = 827364827634365L;

	public UsedMem(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
		int interval = Time.lastInterval(Time.now());
		if ( !partial ) interval = Time.lastInterval(interval - 1);
		final long used = Runtime.getRuntime().totalMemory();
		final double usedM = used / 1048576.0;
		getStat("UsedMemMB", interval).setPolled(true).set(usedM);
	}
}
