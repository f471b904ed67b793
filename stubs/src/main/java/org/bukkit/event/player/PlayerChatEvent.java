// Stand-in for Bukkit's org.bukkit.event.player.PlayerChatEvent: a chat message and who receives it.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent {
	private final Set<Player> recipients;

	public PlayerChatEvent(Player player, Set<Player> recipients) {
		super(player);
		this.recipients = recipients;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}
}
