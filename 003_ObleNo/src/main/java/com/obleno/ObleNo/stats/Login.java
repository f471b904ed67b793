/*
 * Tracks logins under the "Logins" stat. Refused logins are counted at login time by their result
 * name, and successful ones are counted when the player joins under "ALLOWED", so each attempt is
 * counted once. Both paths add the player's address as "IP" metadata, and joins also store the
 * block position where the player appeared.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

final public class Login extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 4784539720587542512L;

    // --------------------------------
    public Login(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context c) {
        // Do nothing
    }


    // -------------------------------- login failures
    @EventHandler(priority = EventPriority.MONITOR)
    public void loginFailures(PlayerLoginEvent ev) {

        // Successful logins are counted on join
        if (PlayerLoginEvent.Result.ALLOWED == ev.getResult()) return;

        final String p = ev.getPlayer().getName();
        final String t = ev.getResult().name();
        // If either value is missing, nothing is counted.
        if (p == null || t == null) return;

        final Stat s = this.getStat("Logins")
            .inc()
            .inc(t);

        final String addr = ev.getAddress().toString();

        s.getPlayerStat(p).inc()
            .inc(t)
            .addMeta("IP", addr);
    }

    // --------------------------------
    @EventHandler(priority = EventPriority.MONITOR)
    public void join(PlayerJoinEvent ev)
    {
        final String name = ev.getPlayer().getName();
        final String addr = ev.getPlayer().getAddress().toString();

        Stat s = this.getStat("Logins")
            .inc()
        ;

        // Let's total up the number of joins
        s.getGlobalStat("ALLOWED").inc();

        Stat p = s.getPlayerStat(name)
            .inc()
            .inc("ALLOWED")
            .addMeta("IP", addr)
        ;

        // Record where the player joined
        final Location loc = ev.getPlayer().getLocation();
        // Only X and Z are kept. For example, a player standing at block 120, 64, -45 gives
        // "(120,-45)".
        final String locPair =
            "("
            + Integer.toString(loc.getBlockX())
            + ","
            + Integer.toString(loc.getBlockZ())
            + ")";

        // The position is keyed by the current Time.now() value written as a decimal string.
        p.addMeta(Integer.toString(Time.now()), locPair);
    }
}
