/*
 * Records each crafting by a player under the "CraftedItems" stat, counting a total and a
 * per-result-material tally, both server-wide and per player name, at MONITOR priority.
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

public final class Crafted extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 2989536629900156239L;

	public Crafted(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(Context cx) {
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void crafted(CraftItemEvent e) {
		HumanEntity he = e.getWhoClicked();
		// Crafts clicked by any non-player entity are ignored.
		if (!(he instanceof Player))
			return;
		Player p = (Player)he;
		String type = e.getRecipe().getResult().getType().toString();
		// Each event adds one to the overall total, the material total, the player's total and the
		// player's material count.
		getStat("CraftedItems").inc().inc(type).getPlayerStat(p.getName()).inc().inc(type);
	}
}
