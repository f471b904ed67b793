package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.ServerTestBase;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Death and EntityExplodes. */
public class EntityEventsTest extends ServerTestBase {
	/**
	 * The assertions read stats under these class names, such as "Zombie" and "TNTPrimed".
	 */
	static class Zombie extends Monster {
		Zombie(Location l) {
			super(l);
		}
	}

	static class Creeper extends Monster {
		Creeper(Location l) {
			super(l);
		}
	}

	static class TNTPrimed extends Entity {
		TNTPrimed(Location l) {
			super(l);
		}
	}

	private Location spawn() {
		return new Location(server.getWorlds().get(0), 10, 64, 10);
	}

	@Test
	public void deathsByVictimAndKillerAndKillsByKillerAndVictim() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Death]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		bob.setKiller(alice);
		call(new EntityDeathEvent(bob));
		Zombie zombie = new Zombie(spawn());
		zombie.setKiller(alice);
		call(new EntityDeathEvent(zombie));
		// With no killer set, this death is counted under alice alone.
		call(new EntityDeathEvent(alice));

		Stat deaths = current(obleno, "Deaths");
		// Three deaths: bob and the Zombie, each under its killer alice, and alice herself.
		assertEquals(3, deaths.getValue(), 0);
		assertEquals(1, deaths.getChild("bob").getChild("alice").getValue(), 0);
		assertEquals(1, deaths.getChild("Zombie").getChild("alice").getValue(), 0);
		assertEquals(1, deaths.getChild("alice").getValue(), 0);
		// Kills are keyed by killer first, then victim, the reverse of Deaths.
		Stat kills = current(obleno, "Kills").getChild("alice");
		assertEquals(2, kills.getValue(), 0);
		assertEquals(1, kills.getChild("bob").getValue(), 0);
		assertEquals(1, kills.getChild("Zombie").getValue(), 0);
	}

	@Test
	public void monstersExplodingCountAsDeathsOthersAsExplosions() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [EntityExplodes]\n");
		call(new EntityExplodeEvent(new Creeper(spawn())));
		call(new EntityExplodeEvent(new Creeper(spawn())));
		call(new EntityExplodeEvent(new TNTPrimed(spawn())));
		// An explosion without an entity still adds to the Explosions total but gets no child.
		call(new EntityExplodeEvent(null));

		Stat deaths = current(obleno, "Deaths");
		assertEquals(2, deaths.getChild("Creeper").getValue(), 0);
		assertEquals("byCreature", deaths.getChild("Creeper").toZhiStats().getDivision());
		Stat explosions = current(obleno, "Explosions");
		assertEquals(2, explosions.getValue(), 0);
		assertEquals(1, explosions.getChild("TNTPrimed").getValue(), 0);
	}
}
