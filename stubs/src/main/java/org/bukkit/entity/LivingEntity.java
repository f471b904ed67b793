// Stand-in for Bukkit's org.bukkit.entity.LivingEntity: an entity that can be killed by a player.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
	private Player killer;

	public LivingEntity(Location location) {
		super(location);
	}

	public Player getKiller() {
		return killer;
	}

	/** What a fight sets in the game: the player who dealt the last blow. */
	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
