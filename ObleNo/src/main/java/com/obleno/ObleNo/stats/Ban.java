/*
 * Counts kicks of players who are already banned, server-wide and per player, under the "Ban"
 * stat. The handler runs at LOWEST priority, so it runs before other handlers.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

final public class Ban extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 8939126528084505306L;

    // --------------------------------
    public Ban(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context context) {
        // Do nothing
    }

    // -------------------------------- Kick events
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBan(PlayerKickEvent ev) {
        
        // isBanned is checked at kick time, so the ban must already be in place when the kick is
        // raised.
        if (ev.getPlayer().isBanned()) {
            this.getStat("Ban").inc().getPlayerStat(ev.getPlayer().getName()).inc();
        }
    }
}
