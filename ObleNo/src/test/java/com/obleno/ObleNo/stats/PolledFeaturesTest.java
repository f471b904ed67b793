package com.obleno.ObleNo.stats;

import java.util.HashMap;
import java.util.Map;

import com.mhpgroupllc.Zhi.util.Proto.ZhiFreqMeta;
import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.ServerTestBase;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ActivePlayers, ServerInfo, UsedMem, TickRate, Entities and Plugins. */
public class PolledFeaturesTest extends ServerTestBase {
	/**
	 * Nothing enabled, yet ActivePlayers, ServerInfo, UsedMemMB and TickRate are still produced.
	 */
	private static final String CONFIG = "code: abc\nsend: false\nenabled: []\n";

	@Test
	public void activePlayersCountsWhoIsOnlineInThePopulatedInterval() throws Exception {
		ObleNo obleno = start(CONFIG);
		server.join("alice");
		server.join("bob");

		for (boolean partial : new boolean[] { true, false }) {
			Stat s = populate(obleno, partial).get("ActivePlayers");
			assertEquals(2, s.getValue(), 0);
			assertEquals(1, s.getChild("alice").getValue(), 0);
			// Count -1 marks a polled stat, as for TickRate in WireTest.
			assertEquals(-1, s.toZhiStats().getCount());
		}
	}

	@Test
	public void serverInfoOnceOnAFullPopulate() throws Exception {
		ObleNo obleno = start(CONFIG);
		// A partial populate leaves ServerInfo out.
		assertNull(populate(obleno, true).get("ServerInfo"));

		Map<String, String> meta = new HashMap<String, String>();
		for (ZhiFreqMeta m : populate(obleno, false).get("ServerInfo").toZhiStats().getMetaList()) {
			meta.put(m.getKey(), m.getVal());
		}
		assertEquals("StandInServer|1.0 (stand-in)", meta.get("CraftbukkitVersion"));
		assertEquals("ObleNo|1.0", meta.get("Plugins"));
		assertEquals(Integer.toString(Runtime.getRuntime().availableProcessors()), meta.get("CPUCores"));
		assertEquals("true", meta.get("Online"));
		assertTrue(meta.get("TrackedStats").contains("TickRate"));

		// After one full populate, later ones leave ServerInfo out, even once it is removed from a
		// returned map.
		Map<String, Stat> previous = populate(obleno, false);
		previous.remove("ServerInfo");
		assertNull(populate(obleno, false).get("ServerInfo"));
	}

	@Test
	public void usedMemInMegabytes() throws Exception {
		ObleNo obleno = start(CONFIG);
		double mb = populate(obleno, true).get("UsedMemMB").getValue();
		// Bytes over 1024 * 1024 = 1048576 per MB; at most the JVM's max heap.
		assertTrue(mb > 0 && mb <= Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	@Test
	public void tickRateMeasuresTicksPerSecondEverySecondInDebug() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\ndebug: true\nsecondlyTicks: true\nenabled: []\n");
		// Ticks come every 50 ms or more, so at most 20 per second; slow sleeps may pull the rate
		// down toward 10.
		for (int i = 0; i < 45; i++) {
			server.tick();
			Thread.sleep(50);
		}
		// A partial populate leaves TickRate out.
		assertNull(populate(obleno, true).get("TickRate"));
		double rate = populate(obleno, false).get("TickRate").getValue();
		assertTrue("rate " + rate, rate > 10 && rate <= 20);
	}

	@Test
	public void entitiesPerWorldAndRegion() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\ntrackLocations: true\nenabled: [Entities]\n");
		server.join("alice");
		server.join("bob");
		World world = server.getWorlds().get(0);
		new EntityEventsTest.Zombie(new Location(world, 150, 64, -20));
		new EntityEventsTest.TNTPrimed(new Location(world, 150, 64, -20));
		World nether = new World("nether");
		server.getWorlds().add(nether);
		new EntityEventsTest.Zombie(new Location(nether, 0, 64, 0));

		Stat s = populate(obleno, true).get("Entities");
		// world has 3: alice and bob in (0,0) and one of the Zombie and TNTPrimed in (1,-1);
		// nether 1.
		assertEquals(4, s.getValue(), 0);
		assertEquals(3, s.getChild("world").getValue(), 0);
		assertEquals(2, s.getChild("world").getChild("(0,0)").getValue(), 0);
		assertEquals(1, s.getChild("world").getChild("(1,-1)").getValue(), 0);
		assertEquals(1, s.getChild("nether").getValue(), 0);
	}

	@Test
	public void pluginsInstalledAndEnabled() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Plugins]\n");
		Stat s = populate(obleno, true).get("Plugins");
		assertEquals(1, s.getValue(), 0);
		assertEquals(1, s.getChild("ObleNo").getValue(), 0);
	}
}
