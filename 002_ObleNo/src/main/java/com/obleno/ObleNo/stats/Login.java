package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * The Class Login should record login failures.
 */
public final class Login extends AbstractFeature implements Listener {

    private static final long serialVersionUID = 4784539720587542512L;

    /**
     * Instantiates a new login.
     *
     * @param plugin the plugin instance
     */
    public Login(final ObleNo plugin) {
        super(plugin);
    }

    @Override
    public void populate(final boolean partial) {

    }

    /**
     * Login failures.
     *
     * @param ev the event
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void loginFailures(final PlayerLoginEvent ev) {
        if (ev.getResult()== PlayerLoginEvent.Result.ALLOWED) {
            return;
        }
        this.incEventWithSubtype("Logins", ev.getPlayer(), ev.getResult().name());
    }

}
