// Stand-in for Bukkit's org.bukkit.entity.Entity: something with an id at a place in a world.
package org.bukkit.entity;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private static final AtomicInteger ids = new AtomicInteger();
	private final int id = ids.incrementAndGet();
	private final Location location;

	/** Makes the entity and places it in the location's world. */
	public Entity(Location location) {
		this.location = location;
		// Unlike Bukkit, where worlds spawn entities, construction alone registers it.
		location.getWorld().getEntities().add(this);
	}

	public int getEntityId() {
		return id;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}
}
