package com.obleno.ObleNo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommandTest extends ServerTestBase {
	/**
	 * Sending off, and only Chat and Quit enabled.
	 */
	private static final String CONFIG = "code: abc\nsend: false\nenabled: [Chat, Quit]\n";

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void startStartsTheEnabledOrTheNamedFeatures() throws Exception {
		ObleNo obleno = start(CONFIG);
		console("obleno stop");
		console("obleno start");
		// A bare start brings back only the enabled list, not the four features that ran alongside
		// it at plugin start.
		assertEquals(set("Chat", "Quit"), obleno.fm.features.keySet());

		console("obleno start Kick Nope Death");
		// Named features are added to those running. An unknown name is warned about and skipped.
		assertEquals(set("Chat", "Quit", "Kick", "Death"), obleno.fm.features.keySet());
		assertTrue(logged("WARNING Can't load Nope"));
	}

	@Test
	public void stopStopsAllOrTheNamedFeatures() throws Exception {
		ObleNo obleno = start(CONFIG);
		Player alice = server.join("alice");
		console("obleno stop Chat");
		// Stopping one feature leaves the rest running, including the four always started.
		assertEquals(set("ActivePlayers", "ServerInfo", "UsedMem", "TickRate", "Quit"), obleno.fm.features.keySet());
		server.getPluginManager().callEvent(new PlayerChatEvent(alice, Collections.singleton(alice)));
		// Once Chat is stopped, a chat records nothing.
		assertNull(current(obleno, "Chat"));

		console("obleno stop");
		assertTrue(obleno.fm.features.isEmpty());
	}

	@Test
	public void sendSendsOnlyWhenSendingIsEnabled() throws Exception {
		start(CONFIG);
		console("obleno send");
		assertEquals("Sorry, sending is disabled.\nPlease enable in config.yml and reload.", told.get(0));
		// told is never cleared, so the second start's reply lands at index 1.
		server.shutdown();

		// Only a code is given, so sending takes its default, which is on.
		start("code: abc\n");
		console("obleno send");
		assertEquals("Attempted to send messages to statstracker.example.", told.get(1));
	}

	@Test
	public void reloadReadsConfigAgain() throws Exception {
		ObleNo obleno = start(CONFIG);
		Object oldManager = obleno.fm;
		// The config is rewritten on disk before reload. Reload must read it again and build a new
		// feature manager.
		Files.write(dataFile("config.yml").toPath(),
				"code: abc\nsend: false\ntrackPlayers: false\nenabled: [Kick]\n".getBytes(StandardCharsets.UTF_8));
		console("obleno reload");

		assertTrue(obleno.isEnabled());
		assertNotSame(oldManager, obleno.fm);
		assertFalse(obleno.config.trackPlayers);
		assertEquals(set("ActivePlayers", "ServerInfo", "UsedMem", "TickRate", "Kick"), obleno.fm.features.keySet());
	}

	@Test
	public void resetRestoresTheDefaultsButTheCode() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\ntrackPlayers: false\ninterval: 5\nenabled: [Kick]\n");
		// Reset rewrites config.yml with defaults but keeps the code. Both the file and the
		// in-memory config must reflect this.
		console("obleno reset");

		FileConfiguration file;
		try (InputStream in = new FileInputStream(dataFile("config.yml"))) {
			file = FileConfiguration.load(in);
		}
		assertEquals("abc", file.getString("code"));
		assertTrue(file.getBoolean("trackPlayers", false));
		assertEquals(1, file.getInt("interval"));
		assertTrue(file.getStringList("enabled").contains("BlockBreak"));

		assertEquals("abc", obleno.config.code);
		assertTrue(obleno.config.trackPlayers);
		assertTrue(obleno.config.send);
		assertEquals(1, obleno.config.interval);
		assertTrue(obleno.config.enabled.contains("BlockBreak"));
		assertFalse(obleno.config.enabled.contains("Join"));
	}

	@Test
	public void reportTellsStatsHeldAndFeaturesRunning() throws Exception {
		ObleNo obleno = start(CONFIG);
		Player alice = server.join("alice");
		server.getPluginManager().callEvent(new PlayerChatEvent(alice, Collections.singleton(alice)));
		console("obleno report");
		assertEquals(obleno.fm.count() + " stats held; features running: " + obleno.fm.features.keySet(), told.get(0));
		// A single chat makes exactly one stat.
		assertTrue(told.get(0).startsWith("1 stats held") && told.get(0).contains("Chat"));
	}

	@Test
	public void bareCommandGivesTheUsage() throws Exception {
		start(CONFIG);
		console("obleno");
		assertEquals(Collections.singletonList("/obleno <reload|report|reset|start|stop|send> [feature ...]"), told);
	}
}
