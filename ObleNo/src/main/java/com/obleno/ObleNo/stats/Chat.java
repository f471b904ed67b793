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
	public void populate(Context context) {
		return;
	}

	/**
	 * LOWEST with ignoreCancelled, so chat cancelled by earlier handlers is not counted.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void chat(PlayerChatEvent ev) {
		String name = ev.getPlayer().getName();
		Set<Player> recipients = ev.getRecipients();
		// The global Chat count is raised even when player tracking is off.
		Stat stat = getStat("Chat")
				.inc();
		if (!plugin.config.trackPlayers)
			return;
		Stat playerStat = stat
				.getPlayerStat(name)
				.inc();
		if (plugin.config.trackRelationships) {
			// A pairing is recorded only when exactly one player received the message.
			if (recipients.size() == 1) {
				String rName = recipients.iterator().next().getName();
				playerStat
						.getPlayerStat(rName)
						.inc();
			}
		}
		return;
	}
	/**
	 * There is no ignoreCancelled here, so cancelled private-message commands are still counted.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void commands(PlayerCommandPreprocessEvent ev) {
		if (!plugin.config.trackTells)
			return;
		String msg = ev.getMessage();
		if (!isPM(msg))
			return;
		String recipient = getRecipient(msg);
		if (recipient == null)
			return;
		String name = ev.getPlayer().getName();
		Stat stat = getStat("Chat")
				.inc();
		if (!plugin.config.trackPlayers)
			return;
		Stat playerStat = stat
				.getPlayerStat(name)
				.inc();
		if (!plugin.config.trackRelationships)
			return;
		playerStat
				.getPlayerStat(recipient)
				.inc();
	}

	/**
	 * Matched case-insensitively and only when followed by a space, so "/msgx Bob hi" does not
	 * count.
	 */
	private static final String[] commands = {
		"/pm", "/tell", "/msg", "/message", "/whisper"
	};
	private static boolean isPM(String msg) {
		String message = msg.toLowerCase();
		for (String cmd : commands) {
			if (message.startsWith(cmd + " ")) {
				return true;
			}
		}
		return false;
	}
	// second token of "/cmd recipient message", or null if there is no message
	private static String getRecipient(String message) {
		StringTokenizer strtok = new StringTokenizer(message);
		// "/msg Bob" has 2 tokens and gives null; "/msg Bob hi there" gives "Bob".
		if (strtok.countTokens() < 3) {
			return null;
		}
		strtok.nextToken();
		return strtok.nextToken();
	}
}
