package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Counts explosions, broken down by the type of the exploding
 * {@link Entity}; explosions of a {@link Monster} are counted as deaths.
 * 
 */
public final class EntityExplodes extends AbstractFeature implements Listener {
	private static final long serialVersionUID = 6941304189555441959L;

	public EntityExplodes(ObleNo plugin) {
		super(plugin);
	}
	
	@Override
	public void populate(Context context) {
		//Nothing to collect
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void entityExplodes(EntityExplodeEvent ev) {
		Entity ent = ev.getEntity();
		
		if (null == ent) {
			getStat("Explosions").inc();
		} else {
			String top = ent instanceof Monster?"Deaths":"Explosions"; 
			getStat(top).inc().get(ent.getClass().getSimpleName()).inc().setDivision("byCreature");
		}
	}
}
