/*
 * Counts crafted items by result material under "CraftedItems", both overall and for the crafting
 * player, incrementing a plain total and a per-material count at each level. The handler runs at
 * MONITOR priority and has no cancellation check. populate does nothing.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;

final public class Crafted extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 2989536629900156239L;

    // --------------------------------
    public Crafted(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context c)
    {
        // Do nothing
    }

    // -------------------------------- Craft events
    @EventHandler(priority = EventPriority.MONITOR)
    public void crafted(CraftItemEvent ev)
    {
        final HumanEntity ent = ev.getWhoClicked();
        // Only players are counted; any other HumanEntity doing the click is ignored.
        if (!(ent instanceof Player)) return;
        final Player p = (Player)ent;

        // The key is the enum name of the recipe result's material, so each event counts once per
        // material no matter how many items the recipe makes.
        final String what = ev.getRecipe().getResult().getType().toString();

        getStat("CraftedItems").inc().inc(what)
            .getPlayerStat(p.getName()).inc().inc(what);
    }
}
