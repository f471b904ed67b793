// Stand-in for Bukkit's org.bukkit.World: a named world with its entities and a clock in ticks.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class World {
	private final String name;
	private final List<Entity> entities = new CopyOnWriteArrayList<Entity>();
	private volatile long fullTime;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The live list: an entity adds itself when it is made. */
	public List<Entity> getEntities() {
		return entities;
	}

	public List<LivingEntity> getLivingEntities() {
		List<LivingEntity> result = new ArrayList<LivingEntity>();
		for (Entity e : entities) {
			if (e instanceof LivingEntity) {
				result.add((LivingEntity) e);
			}
		}
		return result;
	}

	public long getFullTime() {
		return fullTime;
	}

	void tick() {
		fullTime++;
	}
}
