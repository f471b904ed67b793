package com.obleno.ObleNo.util;

import java.io.File;
import java.io.PrintStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import com.google.protobuf.Message;
import com.mhpgroupllc.Zhi.util.Proto.ZhiStat;

import org.junit.Test;

import serverstats.StatsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** What goes over the wire: MessageWriter's exchange with the stats server, and Stat as ZhiStat. */
public class WireTest {
	@Test
	public void errorReplyThrowsWithTheServersMessageAndStatus() throws Exception {
		// Two little-endian length-prefixed strings, 4 + 4 + 4 + 4 = 16 bytes; the server knows
		// only the code abc, so nope gets status 1.
		byte[] prefix = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(4).put("^1.0".getBytes()).putInt(4).put("nope".getBytes()).array();
		try (StatsServer stats = new StatsServer(StatsServer.PORT, Collections.singleton("abc"),
				File.createTempFile("received", ""), new PrintStream(OutputStream.nullOutputStream()))) {
			// The server listens on its own thread; try-with-resources closes it when the test
			// ends.
			new Thread(stats).start();
			new MessageWriter(Collections.<Message>emptyList(), prefix).write("dev.serverstats.example", StatsServer.PORT);
			fail("no MessageWriterException");
		} catch (MessageWriter.MessageWriterException e) {
			assertEquals(1, e.getStatus());
			assertEquals("Unknown code: nope", e.getMessage());
		}
	}

	@Test
	public void polledStatsSendTheirValueOthersTheRoundedCount() {
		Stat polled = new Stat("TickRate", 19.5).setPolled(true);
		ZhiStat z = polled.toZhiStats();
		assertEquals(-1, z.getCount());
		assertEquals(19.5, z.getValue(), 0);

		Stat counted = new Stat("Chat", 2.6).addMeta("users", "alice");
		counted.getPlayerStat("alice").inc();
		z = counted.toZhiStats();
		// Count is the value rounded: 2.6 gives 3.
		assertEquals(3, z.getCount());
		assertEquals("Chat", z.getId());
		assertEquals("users", z.getMeta(0).getKey());
		assertEquals("alice", z.getMeta(0).getVal());
		// getPlayerStat adds a byUser substat.
		assertEquals("byUser", z.getSubStats(0).getDivision());
		assertEquals(1, z.getSubStats(0).getCount());
	}
}
