package com.obleno.ObleNo.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.ServerTestBase;
import com.obleno.ObleNo.util.Stat;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** EconBalance and Exceptions. */
public class EconomyAndErrorsTest extends ServerTestBase {
	@Test
	public void econBalanceSumsOnlinePlayersBalances() throws Exception {
		final Map<String, Double> balances = new HashMap<String, Double>();
		balances.put("alice", 120.5);
		balances.put("bob", 30.0);
		// The map values unbox in getBalance, so any player other than alice or bob would throw
		// NullPointerException.
		server.getServicesManager().register(Economy.class, new Economy() {
			public boolean isEnabled() {
				return true;
			}

			public double getBalance(String name) {
				return balances.get(name);
			}
		});
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [EconBalance]\n");
		server.join("alice");
		server.join("bob");

		Stat s = populate(obleno, false).get("EconBalance");
		// The total is 120.5 + 30.0 = 150.5, each online player's balance summed.
		assertEquals(150.5, s.getValue(), 0);
		assertEquals(120.5, s.getChild("alice").getValue(), 0);
		assertEquals(30.0, s.getChild("bob").toZhiStats().getValue(), 0);
	}

	@Test
	public void econBalanceRemovesItselfWithoutAnEconomy() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [EconBalance]\n");
		server.join("alice");
		// With no Economy registered the feature logs a warning and drops itself, leaving
		// fm.features too.
		assertNull(populate(obleno, false).get("EconBalance"));
		assertTrue(logged("WARNING Economy was null."));
		assertFalse(obleno.fm.features.containsKey("EconBalance"));
	}

	@Test
	public void exceptionsRecordsWarningsAndErrorsUpToTheCap() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Exceptions]\n");
		Logger logger = obleno.getLogger();
		// Info lines are left out; warnings from the server's logger count like this plugin's own.
		logger.info("not an error");
		Bukkit.getLogger().warning("from the server");
		for (int i = 0; i < 10; i++) {
			logger.severe("error " + i);
		}

		Stat s = populate(obleno, false).get("Exceptions");
		// One warning and ten errors make eleven records, but only six are kept.
		assertEquals(6, s.getSubstats().size());
		assertEquals(6, s.getValue(), 0);
		boolean fromServer = false;
		for (Stat e : s.getSubstats().values()) {
			fromServer |= e.metaHas("lvl", "WARNING") && e.metaHas("msg", "from the server");
			assertFalse(e.metaHas("msg", "not an error"));
		}
		assertTrue(fromServer);
	}

	@Test
	public void exceptionsLogsABurstOfTestErrorsInDebug() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\ndebug: true\nenabled: [Exceptions]\n");
		server.tick();
		// Debug alone yields a burst of errors within one tick, still capped at six.
		assertTrue(logged("SEVERE 9"));
		Stat s = populate(obleno, false).get("Exceptions");
		assertEquals(6, s.getSubstats().size());
		assertTrue(s.getSubstats().values().iterator().next().metaHas("lvl", "SEVERE"));
	}
}
