/*
 * Counts block breaks per material, server-wide and per player, under the "BlockBreak" stat. Only
 * breaks that are not cancelled reach the handler, and block types outside a fixed set are pooled
 * under one "OTHER" key, so the number of keys stays bounded.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

final public class BlockBreak extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 2370487860458866141L;

    // -------------------------------- Materials to be recorded
    private static final Set<Material> recordedBlockTypes = new HashSet<Material>(

            Arrays.asList(new Material[] {
                    Material.STONE, Material.COBBLESTONE, Material.DIRT,
                    Material.GRASS, Material.GRAVEL, Material.LOG, Material.SAND,
                    Material.COAL_ORE, Material.DIAMOND_ORE, Material.EMERALD_ORE,
                    Material.GLOWING_REDSTONE_ORE, Material.GLOWSTONE, Material.GOLD_ORE, Material.IRON_ORE,
                    Material.LAPIS_ORE, Material.REDSTONE_ORE,
                    Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK, Material.GOLD_BLOCK, Material.IRON_BLOCK,
                    Material.LAPIS_BLOCK, Material.GLASS, Material.SMOOTH_BRICK,
                    Material.THIN_GLASS
            })
    );

    // --------------------------------
    public BlockBreak(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context context) {
        // Do nothing
    }

    // -------------------------------- BreakBlock
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void blockBreak(BlockBreakEvent ev)
    {
        final Material block = ev.getBlock().getType();
        // The material name is the key. For example, breaking DIAMOND_ORE adds one to the total
        // and to "DIAMOND_ORE", first on the stat and then on the breaking player's entry, while a
        // WOOL block adds to "OTHER" instead.
        final String name = recordedBlockTypes.contains(block) ? block.name() : "OTHER";

        this.getStat("BlockBreak")
            .inc().inc(name)
            .getPlayerStat(ev.getPlayer().getName())
            .inc().inc(name);
    }
}
