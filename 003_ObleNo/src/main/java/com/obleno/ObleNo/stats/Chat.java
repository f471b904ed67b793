/*
 * Counts chat activity per player in the shared "Chat" stat. A public chat message increments the
 * stat and the sender's player stat; a private-message command increments the stat, the sender's
 * entry and a recipient entry reached through the sender's. populate does nothing, so every count
 * comes from the two event handlers.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

import java.util.StringTokenizer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

final public class Chat extends AbstractFeature implements Listener
{
    private static final long serialVersionUID = 2989536629900156239L;

    // --------------------------------
    public Chat(ObleNo plugin) {
        super(plugin);
    }

    // --------------------------------
    @Override
    public void populate(Context c)
    {
        // Do nothing
    }

    // -------------------------------- Chat events
    @EventHandler(priority = EventPriority.LOWEST)
    public void chat(AsyncPlayerChatEvent ev)
    {
        // AsyncPlayerChatEvent can fire off the main thread; with LOWEST priority and no
        // cancellation check, messages that later handlers cancel are still counted.
        final String name = ev.getPlayer().getName();

        getStat("Chat").inc().getPlayerStat(name).inc();
    }
    
    @EventHandler(priority = EventPriority.LOWEST)
    public void commands(PlayerCommandPreprocessEvent ev)
    {
        // /tell, /whisper, /msg, etc
        final String msg = ev.getMessage();
        // Any command other than a private message returns here uncounted.
        if (!isPM(msg)) return;

        // Taken from the original message, not the lowercased copy, so the recipient keeps the
        // case the sender typed.
        final String recipient = getRecipient(msg);
        // Null when the command has fewer than three tokens, i.e. a recipient but no text.
        if (recipient == null) return;

        final String name = ev.getPlayer().getName();
        getStat("Chat").inc()
            .getPlayerStat(name).inc()
            .getPlayerStat(recipient).inc();
    }
    
    // --------------------------------
    private final static String[] commands = new String[] { "/pm", "/tell", "/msg", "/message", "/whisper" };
    
    // --------------------------------
    private static boolean isPM(String msg) {
        // Lowercased so "/MSG bob hi" matches; the trailing space in the test keeps "/msgall x"
        // from matching "/msg".
        final String message = msg.toLowerCase();

        for (String cmd : commands) {
            if (message.startsWith(cmd + " ")) {
                return true;
            }
        }

        return false;
    }

    // --------------------------------
    private static String getRecipient(String message) {
        // Splits on whitespace: "/tell bob hi there" has four tokens and yields "bob", while
        // "/tell bob" has two and yields null.
        final StringTokenizer strtok = new StringTokenizer(message);

        // length too short
        if (strtok.countTokens() < 3) return null;
        // first token is the command itself
        strtok.nextToken();        // /pm
        return strtok.nextToken();
    }

}
