// Stand-in for Bukkit's org.bukkit.entity.HumanEntity: a living entity that can use inventories.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
	public HumanEntity(Location location) {
		super(location);
	}
}
