package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLevelChangeEvent;

/**
 * Stats for levels of each player.
 */
public final class PlayerLevel extends AbstractFeature implements Listener {

    private static final long serialVersionUID = 5743305294516985004L;

    /**
     * Instantiates a new player level.
     *
     * @param plugin the plugin instance
     */
    public PlayerLevel(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final boolean partial) {
    }

    /**
     * Player levels.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void playerLevels(final PlayerLevelChangeEvent ev) {
        final String name = ev.getPlayer().getName();
        this.getStat("PlayerLevel").setPolled(true).getPlayerStat(name).setPolled(true).set(ev.getNewLevel());
    }

}
