// Stand-in for Bukkit's org.bukkit.event.block.BlockPlaceEvent: a player placed a block, where he may build or not.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
	private final Block block;
	private final Player player;
	private final boolean canBuild;

	public BlockPlaceEvent(Block block, Player player, boolean canBuild) {
		this.block = block;
		this.player = player;
		this.canBuild = canBuild;
	}

	public Block getBlock() {
		return block;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean canBuild() {
		return canBuild;
	}
}
