/*
 * Counts chat activity in the "Chat" stat. Ordinary chat messages only raise the total, while
 * private-message commands raise the total and, when player tracking is on, the sender's own
 * count. A command counts as a private message only when it starts with a known command and names
 * a recipient followed by some text.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Stat;

import java.util.Set;
import java.util.StringTokenizer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public final class Chat extends AbstractFeature implements Listener {

  private static final long serialVersionUID = 2989536629900156239L;

  public Chat(ObleNo plugin) {
    super(plugin);
  }

  @Override
  public void populate(Context c) { }

  /**
   * Runs at the lowest priority so it sees the chat before later handlers, and is not called for
   * chats already cancelled.
   */
  @EventHandler(priority=EventPriority.LOWEST,
                ignoreCancelled=true)
  public void chat(PlayerChatEvent ev) {
    final String name = ev.getPlayer().getName();
    final Set<Player> recipients = ev.getRecipients();
    plugin.getLogger().finest(name + " said something to " +
                              recipients.size() + " players.");
    getStat("Chat").inc();
    if (!plugin.config.trackPlayers) return;
  }

  @EventHandler(priority=EventPriority.LOWEST)
  public void commands(PlayerCommandPreprocessEvent ev) {
    // Private messages are counted only when tell tracking is on, and other commands never reach a
    // stat.
    if (!plugin.config.trackTells) return;
    final String msg = ev.getMessage();
    if (!isPM(msg)) return;
    final String recipient = getRecipient(msg);
    if (recipient == null) return;
    final String name = ev.getPlayer().getName();
    final Stat stat = getStat("Chat").inc();
    if (!plugin.config.trackPlayers) return;
    stat.getPlayerStat(name).inc();
  }

  private final static String[] commands = {
    "/pm",
    "/tell",
    "/msg",
    "/message",
    "/whisper"
  };
  /**
   * Matching ignores case and needs a space after the command, so "/MSG bob hi" matches but "/msgr
   * bob" does not.
   */
  private static boolean isPM(String msg) {
    final String message = msg.toLowerCase();
    for (final String cmd : commands)
      if (message.startsWith(cmd + " ")) return true;
    return false;
  }

  private static String getRecipient(String message) {
    final StringTokenizer strtok = new StringTokenizer(message);
    // Needs a command, a recipient and at least one word of text, so "/msg bob hi" yields "bob"
    // while "/msg bob" yields null and is not counted.
    if (strtok.countTokens() < 3) return null;
    strtok.nextToken();
    return strtok.nextToken();
  }

}
