package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Stat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public final class BlockBreak extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 2370487860458866141L;

	private static final Set<Material> recordedBlockTypes = new HashSet<Material>(
			Arrays.asList(Material.STONE, Material.DIRT, Material.GRASS,
					Material.SAND, Material.LOG, Material.COBBLESTONE,
					Material.IRON_BLOCK, Material.IRON_ORE,
					Material.DIAMOND_ORE, Material.DIAMOND_BLOCK,
					Material.GOLD_ORE, Material.GOLD_BLOCK,
					Material.COAL_ORE, Material.GLASS, Material.THIN_GLASS,
					Material.GLOWSTONE, Material.SMOOTH_BRICK));

	public BlockBreak(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
		return;
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void blockBreak(BlockBreakEvent ev) {
		Material block = ev.getBlock().getType(); 
		Stat s = getStat("BlockBreak").inc();
		String name = recordedBlockTypes.contains(block) ? block.name() : "OTHER";
		if (plugin.config.trackTypes) {
			s.inc(name);
		}
		if (plugin.config.trackPlayers) {
			Stat p = s.getPlayerStat(ev.getPlayer().getName())
					.inc();
			if (plugin.config.trackTypes) {
				p.inc(name);
			}
		}
		return;
	}
}
