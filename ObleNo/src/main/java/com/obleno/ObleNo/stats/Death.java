package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public final class Death extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 8622981511120983679L;

	public Death(ObleNo plugin) {
		super(plugin);
	}

	public void populate(Context context) {
		return;
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void death(EntityDeathEvent ev) {
		// Deaths counts every living entity, whether or not players are tracked.
		Stat stat = getStat("Deaths").inc();
		if (!plugin.config.trackPlayers)
			return;
		LivingEntity victim = ev.getEntity();
		// Non-players are keyed by Java class name, so all mobs of one class share a stat.
		String name = (victim instanceof Player)
				? ((Player)(victim)).getName()
				: victim.getClass().getSimpleName();

		Stat vicStat = stat
				.getPlayerStat(name)
				.inc();
		Player killer = victim.getKiller();
		if (killer == null)
			return;
		vicStat
				.getPlayerStat(killer.getName())
				.inc();
		// Kills is keyed killer then victim, the mirror of Deaths' victim then killer.
		getStat("Kills").inc()
				.getPlayerStat(killer.getName()).inc()
				.getPlayerStat(name).inc();
		return;
	}
}
