package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;

import org.bukkit.entity.Creeper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public final class EntityExplodes extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 6941304189555441959L;

	public EntityExplodes(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
		return;
	}
	
	/**
	 * Runs after other handlers and counts only primes that are left uncancelled.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void entityExplodes(ExplosionPrimeEvent ev) {
		if (!(ev.getEntity() instanceof Creeper))
			return;
		// A priming creeper counts as a death, keyed by the simple name of the entity's runtime
		// class.
		getStat("Deaths")
			.inc()
			.getPlayerStat(ev.getEntity().getClass().getSimpleName())
				.inc();
		getStat("CreeperExplosions")
			.inc();
	}
}
