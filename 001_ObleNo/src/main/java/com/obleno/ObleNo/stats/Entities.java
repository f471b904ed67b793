/*
 * Counts living entities in each world on every poll, storing each world's count under a child of
 * the "Entities" stat and the sum across worlds on that stat itself. When location tracking is
 * enabled in the configuration, it also tallies each entity into a 100-block grid cell under its
 * world's stat.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Locations;
import com.obleno.ObleNo.util.Stat;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

public final class Entities extends AbstractFeature {
	private static final long serialVersionUID = -53824137534568754L;
	
	public Entities(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
		int total = 0;
		Stat top = getStat("Entities").setPolled(true);
		for ( World world : plugin.getServer().getWorlds() ) {
			List<LivingEntity> ents = world.getLivingEntities();
			Stat w = top.get(world.getName()).set(ents.size()).setPolled(true);
			total += ents.size();
			if ( !plugin.config.trackLocations ) continue;
			for ( LivingEntity ent : ents ) {
				// floorDiv rounds toward negative infinity, so negative coordinates get their own
				// cells: block x=-150 gives cell -2 and x=150 gives cell 1, where plain division
				// would put -99..99 together in cell 0.
				final int x = Math.floorDiv(ent.getLocation().getBlockX(), 100), z = Math.floorDiv(ent
					.getLocation().getBlockZ(), 100);
				w.get(Locations.toString(x, z)).inc();
				plugin.getLogger().finest(
						"Entity " + ent.getEntityId() + " "
								+ ent.getClass().getSimpleName()
								+ " in world " + world.getName() + " at "
								+ Locations.toString(ent.getLocation().getBlockX(), ent.getLocation().getBlockZ()));
			}
		}
		// The total is set after the loop so it covers every world, including worlds skipped early
		// when location tracking is off.
		top.set(total);
		plugin.getLogger().fine("Total Entities count: " + total);
	}
}
