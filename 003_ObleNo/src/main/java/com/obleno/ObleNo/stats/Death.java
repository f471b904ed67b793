package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

final public class Death extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 8622981511120983679L;

    // --------------------------------
    public Death(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context c) {
        // Do nothing
    }

    // -------------------------------- PlayerDeathEvent
    @EventHandler(priority = EventPriority.MONITOR)
    public void death(PlayerDeathEvent ev) {

        // General death stat
        Stat stat = getStat("Deaths").inc();

        // The victim
        final String name = ev.getEntity().getName();
        Stat vicStat = stat.getPlayerStat(name).inc();
        vicStat.addMeta("time", Time.toString(Time.now()));

        // Was the player killed by a player
        final Player player = ev.getEntity().getKiller();
        if (player == null) return;
        vicStat.getPlayerStat(player.getName()).inc();

        // Get the killer's stats - a map with key=victim values=count
        stat = getStat("Kills").inc();
        stat.getPlayerStat(player.getName())    // get the killer
            .inc()                              // Increment the kill count
            .getPlayerStat(name)                // get (add) the victim
            .inc();
    }
}
