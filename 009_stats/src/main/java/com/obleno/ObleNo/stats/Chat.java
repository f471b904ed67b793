/*
 * Counts chat activity into the shared "Chat" stat, adding a per-player count when player tracking
 * is on. Public chat is counted from the chat event. When tell tracking is on, private-message
 * commands are also counted, but only if they start with a known command and name a recipient with
 * a message after it. Both handlers increment the global counter before checking player tracking.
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
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public final class Chat extends AbstractFeature implements Listener {
	private static final long serialVersionUID = 2989536629900156239L;

	public Chat(final ObleNo plugin) {
		super(plugin);
	}

	/** {@inheritDoc} */
	@Override
	public void populate(final Context c) {
		// nothing to do
	}

	/**
	 * Handles the asynchronous chat event
	 * 
	 * @param ev
	 *            An event holding data about the chat
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void chat(AsyncPlayerChatEvent ev) {
		String name = ev.getPlayer().getName();
		Set<Player> players = ev.getRecipients();
		plugin.getLogger().finest(name + " said something to " + players.size() + " players.");

		// inc() returns the stat itself, so the global counter always rises and the same object is
		// reused for the per-player count.
		Stat stat = getStat("Chat").inc();
		if (!plugin.config.trackPlayers)
			return;

		stat.getPlayerStat(name).inc();
	}

	/**
	 * Counts private-message commands as chat
	 * 
	 * @param ev
	 *            The event holding data on the command
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void commands(PlayerCommandPreprocessEvent ev) {
		if (!plugin.config.trackTells)
			return;
		String msg = ev.getMessage();
		// For example, "/msg Steve hi" passes both checks, while "/msg Steve" fails getRecipient
		// and is not counted.
		if (!isPM(msg))
			return;
		String target = getRecipient(msg);
		if (target == null)
			return;
		String name = ev.getPlayer().getName();

		Stat stat = getStat("Chat").inc();
		if (!plugin.config.trackPlayers)
			return;

		stat.getPlayerStat(name).inc();
	}

	/**
	 * Each prefix is matched with a trailing space, so "/msgx hi" matches nothing and "/message
	 * hi" matches only its own entry.
	 */
	private static final String[] commands = { "/pm", "/tell", "/msg",
			"/message", "/whisper" };

	private static boolean isPM(final String msg) {
		// Lowercasing first lets "/MSG Steve hi" match too.
		String message = msg.toLowerCase();
		for (String cmd : commands)
			if (message.startsWith(cmd + " "))
				return true;
		return false;
	}

	private static String getRecipient(final String message) {
		StringTokenizer strtok = new StringTokenizer(message);
		// At least three tokens are needed: command, recipient and at least one word of message.
		if (strtok.countTokens() < 3)
			return null;
		// ignore command
		strtok.nextToken();
		return strtok.nextToken();
	}

}
