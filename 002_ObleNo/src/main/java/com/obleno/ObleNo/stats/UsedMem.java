/*
 * Samples the JVM's used heap on each populate call and records it in megabytes as a polled stat
 * under the context's interval.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

/**
 * Track used heap memory
 */
public final class UsedMem extends AbstractFeature
{
    private static final long serialVersionUID = 827364827634365L;

    public UsedMem(ObleNo plugin)
    {
        super(plugin);
    }

    @Override
    public void populate(Context context)
    {
        int interval = context.getInterval();
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free; dividing by a double keeps the fraction, so 300 MiB
        // total with 100 MiB free gives 200.0.
        double mb = (runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024);
        getStat("UsedMemMB", interval).setPolled(true).set(mb);
    }
}
