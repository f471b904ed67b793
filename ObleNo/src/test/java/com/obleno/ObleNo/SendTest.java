package com.obleno.ObleNo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mhpgroupllc.Zhi.util.Proto.ZhiRecord;
import com.obleno.ObleNo.util.Time;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.junit.After;
import org.junit.Test;

import serverstats.StatsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sending to the stats-server stand-in on this machine, the stats file, and backups. */
public class SendTest extends ServerTestBase {
	private StatsServer stats;
	private final ByteArrayOutputStream statsOut = new ByteArrayOutputStream();

	private File startStatsServer() throws IOException {
		File received = new File(folder.getRoot(), "received");
		// The stats server accepts only the code "abc", stores what it receives under "received",
		// and logs to statsOut.
		stats = new StatsServer(StatsServer.PORT, Collections.singleton("abc"), received, new PrintStream(statsOut, true));
		Thread t = new Thread(stats);
		t.setDaemon(true);
		t.start();
		return received;
	}

	/**
	 * Closing after each test frees StatsServer.PORT for the next one.
	 */
	@After
	public void stopStatsServer() throws IOException {
		if (stats != null) {
			stats.close();
		}
	}

	/** The little-endian length-prefixed ZhiRecords in a file. */
	static List<ZhiRecord> records(File file) throws IOException {
		List<ZhiRecord> result = new ArrayList<ZhiRecord>();
		if (!file.exists()) {
			return result;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// Reads the same framing that MessageWriter.write(File) produces, until the file is
			// exhausted.
			while (in.available() > 0) {
				byte[] size = new byte[4];
				in.readFully(size);
				byte[] record = new byte[ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(record);
				result.add(ZhiRecord.parseFrom(record));
			}
		}
		return result;
	}

	static ZhiRecord find(List<ZhiRecord> records, String feature) {
		for (ZhiRecord r : records) {
			if (r.getFeature().equals(feature)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void checksTheCodeAtStart() throws Exception {
		startStatsServer();
		start("code: abc\nenabled: []\n");
		await(() -> statsOut.toString().contains("accepted abc (^1.0)"));
		// Gives a rejection time to be logged before asserting that none was.
		Thread.sleep(100);
		assertFalse(logged("Received error"));
		server.shutdown();

		start("code: xyz\nenabled: []\n");
		// xyz is not among the accepted codes, so the server answers with status 1 and its text.
		await(() -> logged("SEVERE Received error 1. Unknown code: xyz"));
	}

	@Test
	public void sendCommandDeliversRecordsThenDropsThem() throws Exception {
		File received = startStatsServer();
		ObleNo obleno = start("code: abc\nenabled: [Chat]\n");
		Time.periodInSeconds = 1;
		Player alice = server.join("alice");
		server.getPluginManager().callEvent(new PlayerChatEvent(alice, Collections.singleton(alice)));
		int chatInterval = Time.lastInterval(Time.now());
		// Waits past the end of the 1-second interval that holds the chat. A send only delivers
		// intervals that have ended.
		Thread.sleep(1100);

		console("obleno send");
		await(() -> statsOut.toString().contains("stored"));
		await(() -> !dataFile("backups").exists());
		ZhiRecord chat = find(records(received), "Chat");
		assertEquals(chatInterval, chat.getTime());
		// The record's interval is 60 even though Time.periodInSeconds was set to 1.
		assertEquals(60, chat.getInterval());
		assertEquals(1, chat.getStat().getCount());
		assertEquals("alice", chat.getStat().getSubStats(0).getId());
		// A delivered interval is removed from stats, and the backups file is deleted.
		assertFalse(obleno.fm.stats.containsKey(chatInterval));
	}

	@Test
	public void keepsTheIntervalInProgressUntilItHasEnded() throws Exception {
		File received = startStatsServer();
		ObleNo obleno = start("code: abc\nenabled: [Chat]\n");
		// Starts just after a 2-second boundary, so the chat lands early in its interval.
		shortIntervals(2);
		Player alice = server.join("alice");
		call(new PlayerChatEvent(alice, Collections.singleton(alice)));
		int chatInterval = Time.lastInterval(Time.now());
		// This first send happens while the chat's interval is still running, so that interval
		// must stay held.
		console("obleno send");
		await(() -> statsOut.toString().contains("stored"));
		nextInterval();
		assertTrue(obleno.fm.stats.containsKey(chatInterval));

		console("obleno send");
		await(() -> find(safeRecords(received), "Chat") != null);
		assertEquals(chatInterval, find(records(received), "Chat").getTime());
	}

	@Test
	public void sendsAtTheStartOfAnInterval() throws Exception {
		File received = startStatsServer();
		start("code: abc\nenabled: []\n");
		// 1200 ticks, a minute at 20 ticks a second, let the scheduled send run.
		for (int i = 0; i < 1200; i++) {
			server.tick();
		}
		await(() -> find(safeRecords(received), "UsedMemMB") != null);
		assertTrue(find(records(received), "ServerInfo").getStat().getMetaCount() > 0);
	}

	/**
	 * The file may be read while it is still being written. A partial record throws IOException,
	 * which counts as empty here so await keeps polling.
	 */
	private static List<ZhiRecord> safeRecords(File file) {
		try {
			return records(file);
		} catch (IOException e) {
			return Collections.emptyList();
		}
	}

	@Test
	public void backsUpWhenTheStatsServerIsDown() throws Exception {
		// No stats server is running, so the connection fails. With backup on, the stats go to the
		// backups file as a serialized List and also stay in memory.
		ObleNo obleno = start("code: abc\nbackup: true\nenabled: []\n");
		console("obleno send");
		await(() -> dataFile("backups").length() > 0);
		assertTrue(logged("WARNING Couldn't connect: staging.serverstats.example:37996"));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile("backups")))) {
			assertFalse(((List<?>) in.readObject()).isEmpty());
		}
		assertTrue(obleno.fm.count() > 0);
	}

	@Test
	public void appendsToTheStatsFileWhenSendingIsOff() throws Exception {
		// With sending off, records are appended to the stats file in the same framing records()
		// reads.
		start("code: abc\nsend: false\nenabled: []\n");
		for (int i = 0; i < 1200; i++) {
			server.tick();
		}
		await(() -> find(safeRecords(dataFile("stats")), "ActivePlayers") != null);
	}

	@Test
	public void backsUpOnDisableAndRestoresOnEnable() throws Exception {
		ObleNo obleno = start("code: abc\nsend: false\nbackup: true\nenabled: [Kick]\n");
		server.getPluginManager().callEvent(new PlayerKickEvent(server.join("alice")));
		// Disabling writes the backups file, and enabling reads it back, so alice's kick survives.
		server.getPluginManager().disablePlugin(obleno);
		assertTrue(dataFile("backups").length() > 0);

		server.getPluginManager().enablePlugin(obleno);
		assertEquals(1.0, current(obleno, "Kicks").getChild("alice").getValue(), 0);
	}
}
