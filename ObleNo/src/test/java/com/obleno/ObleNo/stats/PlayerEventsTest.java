package com.obleno.ObleNo.stats;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.ServerTestBase;
import com.obleno.ObleNo.util.Stat;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat, Ban, Kick, Quit, Join, JoinLocations, Login, PlayerLevel, PlayerTime, and trackPlayers. */
public class PlayerEventsTest extends ServerTestBase {
	/**
	 * Sends a typed command line, the way tells arrive.
	 */
	private void tell(Player p, String line) {
		call(new PlayerCommandPreprocessEvent(p, line));
	}

	@Test
	public void chatCountsMessagesRelationshipsAndTells() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\ntrackRelationships: true\nenabled: [Chat]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		call(new PlayerChatEvent(alice, Collections.singleton(bob)));
		// Bob's message to himself and alice adds one to bob but no relationship child.
		call(new PlayerChatEvent(bob, new HashSet<Player>(Arrays.asList(alice, bob))));
		// A tell counts as chat from alice to bob; a /msg without text and a /help count for
		// nothing.
		tell(alice, "/tell bob see you");
		tell(alice, "/msg bob");
		tell(alice, "/help me now");

		Stat s = current(obleno, "Chat");
		// 3 = two chat messages and one tell; alice to bob holds the chat and the tell.
		assertEquals(3, s.getValue(), 0);
		assertEquals(2, s.getChild("alice").getChild("bob").getValue(), 0);
		assertEquals(1, s.getChild("bob").getValue(), 0);
		assertTrue(s.getChild("bob").getSubstats().isEmpty());
	}

	@Test
	public void chatLeavesOutTellsAndRelationshipsWhenNotTracked() throws Exception {
		// Relationships are off unless set and tells are off here, so the /pm adds nothing.
		ObleNo obleno = start("code: abc\nsend: false\ntrackTells: false\nenabled: [Chat]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		call(new PlayerChatEvent(alice, Collections.singleton(bob)));
		tell(alice, "/pm bob see you");

		Stat s = current(obleno, "Chat");
		assertEquals(1, s.getValue(), 0);
		assertTrue(s.getChild("alice").getSubstats().isEmpty());
	}

	@Test
	public void kicksCountedAndBansAmongThem() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Ban, Kick]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		// A banned player's kick counts in Kicks and in Ban; an unbanned one only in Kicks.
		alice.setBanned(true);
		call(new PlayerKickEvent(alice));
		call(new PlayerKickEvent(bob));

		Stat kicks = current(obleno, "Kicks");
		assertEquals(2, kicks.getValue(), 0);
		assertEquals(1, kicks.getChild("bob").getValue(), 0);
		Stat bans = current(obleno, "Ban");
		assertEquals(1, bans.getValue(), 0);
		assertEquals(1, bans.getChild("alice").getValue(), 0);
		assertFalse(bans.hasChild("bob"));
	}

	@Test
	public void quitsCountedByPlayer() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Quit]\n");
		call(new PlayerQuitEvent(server.join("alice")));
		call(new PlayerQuitEvent(server.join("bob")));

		Stat s = current(obleno, "Quits");
		assertEquals(2, s.getValue(), 0);
		assertEquals(1, s.getChild("alice").getValue(), 0);
		assertEquals(1, s.getChild("bob").getValue(), 0);
	}

	@Test
	public void joinCountsLoginsAllowed() throws Exception {
		// The Join feature counts into the Logins stat, each join as ALLOWED.
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Join]\n");
		server.join("alice");
		server.join("bob");

		Stat s = current(obleno, "Logins");
		assertEquals(2, s.getValue(), 0);
		assertEquals(2, s.getChild("ALLOWED").getValue(), 0);
		assertEquals(1, s.getChild("bob").getChild("ALLOWED").getValue(), 0);
	}

	@Test
	public void loginCountsFailuresByResultAndJoinsAsAllowed() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Login]\n");
		server.join("alice");
		server.join("bob");
		// Refused logins are counted by result alongside the two joins: 4 in all.
		Player carol = new Player("carol", outside());
		call(new PlayerLoginEvent(carol, PlayerLoginEvent.Result.KICK_BANNED));
		call(new PlayerLoginEvent(new Player("dave", outside()), PlayerLoginEvent.Result.KICK_FULL));

		Stat s = current(obleno, "Logins");
		assertEquals(4, s.getValue(), 0);
		assertEquals(2, s.getChild("ALLOWED").getValue(), 0);
		assertEquals(1, s.getChild("KICK_BANNED").getValue(), 0);
		assertEquals(1, s.getChild("carol").getChild("KICK_BANNED").getValue(), 0);
		assertEquals(1, s.getChild("alice").getChild("ALLOWED").getValue(), 0);
	}

	/**
	 * (150,-20) lies in region (1,-1), as the Entities test shows, apart from the players' region
	 * (0,0).
	 */
	private Location outside() {
		return new Location(server.getWorlds().get(0), 150, 64, -20);
	}

	@Test
	public void joinLocationsCountsWhereWhenTracked() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\ntrackLocations: true\nenabled: [JoinLocations]\n");
		server.join("alice");
		server.join("bob");

		Stat place = current(obleno, "LoginLocations").getChild("world").getChild("(0,0)");
		assertEquals(2, place.getValue(), 0);
		assertEquals(1, place.getChild("bob").getValue(), 0);
		// The users meta lists the players' names, one per line.
		assertTrue(place.metaHas("users", "alice\nbob"));
	}

	@Test
	public void playerLevelKeepsEachPlayersNewLevel() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [PlayerLevel]\n");
		Player alice = server.join("alice");
		// Each player keeps the last level set: alice ends at 7, not 5 + 7.
		call(new PlayerLevelChangeEvent(alice, 5));
		call(new PlayerLevelChangeEvent(server.join("bob"), 3));
		call(new PlayerLevelChangeEvent(alice, 7));

		Stat s = current(obleno, "PlayerLevel");
		assertEquals(7, s.getChild("alice").getValue(), 0);
		assertEquals(3, s.getChild("bob").getValue(), 0);
	}

	@Test
	public void playerTimeSumsSecondsOnline() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [PlayerTime]\n");
		shortIntervals(2);
		server.join("alice");
		Player bob = server.join("bob");
		Thread.sleep(1000);
		call(new PlayerQuitEvent(bob));
		nextInterval();

		Stat s = populate(obleno, false).get("PlayerTime");
		// alice, online throughout, is credited 2 and bob, gone after a 1000 ms sleep, 1: 3
		// seconds in all.
		assertEquals(2, s.getChild("alice").getValue(), 0);
		assertEquals(1, s.getChild("bob").getValue(), 0);
		assertEquals(3, s.getValue(), 0);
	}

	@Test
	public void trackPlayersOffKeepsPlayersOut() throws Exception {
		// With trackPlayers off, totals still count but no stat gets a per-player child, and
		// LoginLocations and Kills vanish even with locations and relationships on.
		ObleNo obleno = start("code: abc\nsend: false\ntrackPlayers: false\ntrackLocations: true\ntrackRelationships: true\n"
				+ "enabled: [BlockBreak, BlockPlace, Chat, Death, JoinLocations, Login]\n");
		Player alice = server.join("alice"), bob = server.join("bob");
		call(new BlockBreakEvent(new Block(Material.STONE), alice));
		call(new BlockPlaceEvent(new Block(Material.STONE), alice, true));
		call(new PlayerChatEvent(alice, Collections.singleton(bob)));
		bob.setKiller(alice);
		call(new EntityDeathEvent(bob));

		for (String name : new String[] { "BlockBreak", "BlockPlace", "Chat", "Deaths", "Logins" }) {
			Stat s = current(obleno, name);
			assertTrue(name, s.getValue() > 0);
			assertFalse(name, s.hasChild("alice") || s.hasChild("bob"));
		}
		assertNull(current(obleno, "LoginLocations"));
		assertNull(current(obleno, "Kills"));
	}
}
