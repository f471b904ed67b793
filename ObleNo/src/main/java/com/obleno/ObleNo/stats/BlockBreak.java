/*
 * Counts broken blocks into the "BlockBreak" stat. It can also keep counts by block type and per
 * player, depending on config flags; types outside a fixed set are pooled as "OTHER". populate
 * reads the interval's per-player counts from the context and derives each player's ratio of
 * diamond ore to stone, plus an overall ratio, in the "Diamond2Stone" stat. The type names
 * recorded by blockBreak are the keys populate looks up.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public final class BlockBreak extends AbstractFeature implements Listener
{
	private static final long serialVersionUID = 2370487860458866141L;

	public BlockBreak(ObleNo plugin)
	{
		super(plugin);
	}

	public void populate(Context context)
	{
		// With no players, no Diamond2Stone value is written for the interval.
		if (players.isEmpty()) return;
		
		int interval = context.getInterval();

		plugin.getLogger().finer("Interval: " + interval);
		double totalStone = 0.0D;
		double totalDiamond = 0.0D;

		Stat top = getStat("Diamond2Stone", interval).setPolled(true);
		for (String p : players)
		{
			Stat bbtop = getStat("BlockBreak", interval);
			// Players who broke nothing in this interval are skipped.
			if (!bbtop.hasChild(p)) continue;
			Stat player = bbtop.getChild(p);

			double stone = 0.0D;
			if (player.hasChild("STONE"))
			{
				stone = player.getChild("STONE").getValue();
				totalStone += stone;
			} else stone = 1.0D;
			plugin.getLogger().finer(p + " stone " + stone);

			double diamond = 0.0D;
			if (player.hasChild("DIAMOND_ORE"))
			{
				diamond = player.getChild("DIAMOND_ORE").getValue();
				totalDiamond += diamond;
			}
			plugin.getLogger().finer(p + " diamond " + diamond);

			double ratio = diamond / stone;
			plugin.getLogger().finer(p + " ratio " + ratio);

			// Only positive ratios are stored, so players with no diamond ore get no entry.
			if (0.0D < ratio) top.getPlayerStat(p).set(ratio).setPolled(true);
		}

		plugin.getLogger().finer("totalDiamond " + totalDiamond);
		plugin.getLogger().finer("totalStone " + totalStone);
		// Guards the division: 4 diamond ore over 200 stone gives 0.02, and zero stone turns the
		// result into the raw diamond total.
		if (0.0D == totalStone) totalStone = 1.0D;
		top.set(totalDiamond / totalStone);
	}

	/**
	 * Returns a negative value for each missing piece: -1 with no player record, -2 with no stone,
	 * -3 with no diamond ore.
	 */
	private double calcPlayerRatio(int interval, String name)
	{
		Stat top = getStat("BlockBreak", interval);
		if (!top.hasChild(name)) return -1.0D;

		Stat player = top.getChild(name);
		if (!player.hasChild("STONE")) return -2.0D;
		double stone = player.getChild("STONE").getValue();
		double diamond;
		if (!player.hasChild("DIAMOND_ORE")) return -3.0D;
		diamond = player.getChild("DIAMOND_ORE").getValue();
		return diamond / stone;
	}

	private static final Set<Material> recordedBlockTypes = new HashSet<Material>(Arrays.asList(new Material[] {
	Material.STONE, Material.DIRT, Material.GRASS, Material.SAND, Material.LOG,
			Material.COBBLESTONE, Material.IRON_BLOCK, Material.IRON_ORE,
			Material.DIAMOND_ORE, Material.DIAMOND_BLOCK, Material.GOLD_ORE,
	Material.GOLD_BLOCK, Material.COAL_ORE, Material.GLASS, Material.THIN_GLASS, Material.GLOWSTONE, Material.SMOOTH_BRICK }));

	@EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
	public void blockBreak(BlockBreakEvent ev)
	{
		final Material block = ev.getBlock().getType();
		// The total is incremented for every uncancelled break, whatever the type and flags.
		final Stat s = getStat("BlockBreak").inc();
		final String name = recordedBlockTypes.contains(block) ? block.name() : "OTHER";
		if (plugin.config.trackTypes) s.inc(name);
		if (plugin.config.trackPlayers)
		{
			final Stat p = s.getPlayerStat(ev.getPlayer().getName()).inc();
			if (plugin.config.trackTypes) p.inc(name);
		}
	}
}
