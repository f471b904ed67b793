// Stand-in for Bukkit's org.bukkit.entity.Player: a named player, maybe banned.
package org.bukkit.entity;

import org.bukkit.Location;

public class Player extends HumanEntity {
	private final String name;
	private boolean banned;

	public Player(String name, Location location) {
		super(location);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}
}
