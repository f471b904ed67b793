package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public final class BlockPlace extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 8699558695687581194L;

	private static final Set<Material> recordedBlockTypes = new HashSet<Material>(
			Arrays.asList(Material.STONE, Material.DIRT, Material.GRASS,
					Material.SAND, Material.LOG, Material.COBBLESTONE,
					Material.IRON_BLOCK, Material.IRON_ORE,
					Material.DIAMOND_ORE, Material.DIAMOND_BLOCK,
					Material.GOLD_ORE, Material.GOLD_BLOCK,
					Material.COAL_ORE, Material.GLASS, Material.THIN_GLASS,
					Material.GLOWSTONE, Material.SMOOTH_BRICK));

	public BlockPlace(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(Context context) {
		return;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void blockPlace(BlockPlaceEvent ev) {
		// highest priority gated by a check that the event will not be cancelled
		if (!ev.canBuild())
			return;
		Material type = ev.getBlock().getType();
		String name = recordedBlockTypes.contains(type) ? type.name() : "OTHER";
		Stat s = getStat("BlockPlace").inc();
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
