/*
 * Counts placed blocks per material, server-wide and per player, under the "BlockPlace" stat. The
 * handler runs at HIGHEST priority, skips cancelled events and events where building is refused,
 * and pools types outside its own list under "OTHER".
 */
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

final public class BlockPlace extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 8699558695687581194L;

    // -------------------------------- Materials to be recorded
    private static final Set<Material> recordedBlockTypes = new HashSet<Material>(
            Arrays.asList(new Material[] {
                    Material.COAL_ORE, Material.COBBLESTONE, Material.DIAMOND_BLOCK,
                    Material.DIAMOND_ORE, Material.DIRT, Material.GLASS, Material.GLOWSTONE,
                    Material.GOLD_BLOCK, Material.GOLD_ORE, Material.GRASS, Material.GRAVEL,
                    Material.IRON_BLOCK, Material.IRON_ORE, Material.LOG, Material.SAND,
                    Material.SMOOTH_BRICK, Material.STONE, Material.THIN_GLASS
            })
    );

    // --------------------------------
    public BlockPlace(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context context) {
        // Do nothing
    }

    // -------------------------------- PlaceBlock
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void blockPlace(BlockPlaceEvent ev)
    {
        // A placement the server refuses is not counted at all.
        if (!ev.canBuild()) return;

        final Material type = ev.getBlock().getType();
        final String name = recordedBlockTypes.contains(type) ? type.name() : "OTHER";
        
        // The root stat is held in s after its total is raised, so the material count and the
        // player entry both come from that same stat.
        final Stat s = this.getStat("BlockPlace").inc();
        s.inc(name);
        s.getPlayerStat(ev.getPlayer().getName())
            .inc().inc(name);
    }
}
