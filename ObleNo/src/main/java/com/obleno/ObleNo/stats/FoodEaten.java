/*
 * Counts right-clicks made while holding an item whose material is in a fixed set. Each click is
 * recorded under "foodEaten" with the material name as the subtype. populate does nothing. The
 * handler skips cancelled events, non-right-click actions and empty hands, so it counts the click
 * itself rather than a finished meal.
 */
package com.obleno.ObleNo.stats;

import com.google.common.collect.Sets;
import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import java.util.HashSet;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Counts food items eaten by players.
 */
public final class FoodEaten extends AbstractFeature implements Listener{

    private static final long serialVersionUID = 6131790023766741296L;

    /**
     * Instantiates a new food eaten.
     *
     * @param plugin the plugin instance
     */
    public FoodEaten(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final Context context) {


    }

    /**
     * The set is checked for each qualifying click, so adding a material here is enough for it to
     * be counted.
     */
    private final HashSet<Material> food = Sets.newHashSet(
            Material.APPLE,
            Material.BREAD,
            Material.CAKE_BLOCK,
            Material.COOKED_BEEF,
            Material.COOKED_CHICKEN,
            Material.COOKED_FISH,
            Material.COOKIE,
            Material.GLASS_BOTTLE,
            Material.GRILLED_PORK,
            Material.PORK,
            Material.RAW_BEEF,
            Material.RAW_CHICKEN,
            Material.RAW_FISH,
            Material.MELON,
            Material.MUSHROOM_SOUP,
            Material.SPIDER_EYE,
            Material.ROTTEN_FLESH,
            Material.GOLDEN_APPLE);

    /**
     * Food eaten.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR,ignoreCancelled=true)
    public void foodEaten(final PlayerInteractEvent ev) {
        // Left clicks and physical actions return here without counting.
        if (ev.getAction() != Action.RIGHT_CLICK_AIR
            && ev.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;
        // getItem is null when the player holds nothing, so the type lookup below needs this
        // check.
        if (ev.getItem() == null)
            return;
        final Material mat = ev.getItem().getType();

        if (!this.food.contains(mat))
            return;
        // The subtype is the enum constant's name, for example "COOKED_BEEF", so each material
        // gets its own count.
        this.incEventWithSubtype("foodEaten", ev.getPlayer(), mat.toString());
    }
}
