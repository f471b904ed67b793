/*
 * Counts explosions by the kind of entity that caused them, recording an exploding Monster under
 * "Deaths" and anything else under "Explosions".
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

final public class EntityExplodes extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 6941304189555441959L;

    // --------------------------------
    public EntityExplodes(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context context) {
        // Do nothing
    }

    // -------------------------------- EntityExplodeEvent
    @EventHandler(priority = EventPriority.MONITOR)
    public void entityExplodes(EntityExplodeEvent ev)
    {
        final String top = ev.getEntity() instanceof Monster ? "Deaths" : "Explosions";

        // Raises the top stat's total and a child keyed by the entity's runtime class name, then
        // tags that child with the "byCreature" division.
        getStat(top).inc().get(ev.getEntity().getClass().getSimpleName()).inc().setDivision("byCreature");
    }
}
