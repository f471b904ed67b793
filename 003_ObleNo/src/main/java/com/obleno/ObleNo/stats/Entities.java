/*
 * Records living-entity counts each time populate is called: one child of the "Entities" stat per
 * world name holds that world's count, and the top stat holds the sum. No events are handled.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

final public class Entities extends AbstractFeature
{
    private static final long serialVersionUID = -53824137534568754L;

    // --------------------------------
    public Entities(ObleNo plugin)
    {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context context)
    {
        int total = 0;
        final Stat top = getStat("Entities").setPolled(true);
        
        for (World world : Bukkit.getWorlds()) {
            
            final List<LivingEntity> ents = world.getLivingEntities();
            
            // Each world's value is overwritten rather than added to on every pass.
            top.get(world.getName())
	            .set(ents.size())
	            .setPolled(true);
            
            total += ents.size();
        }
        // Set after the loop, so with worlds holding 40 and 12 living entities the children read
        // 40 and 12 and the top reads 52.
        top.set(total);
    }
}
