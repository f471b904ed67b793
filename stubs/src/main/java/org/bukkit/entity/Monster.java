// Stand-in for Bukkit's org.bukkit.entity.Monster: a hostile living entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends LivingEntity {
	public Monster(Location location) {
		super(location);
	}
}
