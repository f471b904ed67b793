package com.obleno.ObleNo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTestBase {
	@Test
	public void startsForcedAndEnabledFeaturesWithACode() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nenabled: [Chat, Kick]\n");

		assertTrue(obleno.isEnabled());
		// The four forced features start whatever the enabled list says.
		assertEquals(new HashSet<String>(Arrays.asList("ActivePlayers", "ServerInfo", "UsedMem", "TickRate", "Chat", "Kick")),
				obleno.fm.features.keySet());
		console("obleno report");
		assertTrue(told.get(0), told.get(0).contains("Chat"));
	}

	@Test
	public void startsNothingWithAnEmptyCodeOrABadInterval() throws Exception {
		ObleNo obleno = start("code: ''\n");
		assertTrue(logged("WARNING Your unique code is empty!"));
		// With an empty code the plugin stays enabled but creates no feature manager.
		assertNull(obleno.fm);
		server.shutdown();

		// Only 1, 5 and 15 are accepted.
		obleno = start("code: abc\ninterval: 7\n");
		assertTrue(logged("SEVERE interval must be set to 1, 5 or 15!"));
		assertNull(obleno.fm);
	}

	@Test
	public void writesTheDefaultConfigWhenTheDataFolderHasNone() throws Exception {
		// Creates the data folder, but no config.yml in it, before enabling.
		dataFile("backups").getParentFile().mkdirs();
		server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(new File("target/classes")));
		assertTrue(dataFile("config.yml").exists());
	}
}
