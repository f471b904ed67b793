package com.obleno.ObleNo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

/**
 * A stand-in server in a temporary folder that loads ObleNo from its built classes and
 * plugin.yml, as it loads a jar from plugins/; with what ObleNo logs and what it tells a sender.
 */
public abstract class ServerTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Server server;
	/**
	 * Neither list is cleared between restarts within a test.
	 */
	protected final List<String> log = new ArrayList<String>();
	protected final List<String> told = new ArrayList<String>();
	protected final CommandSender sender = new CommandSender() {
		public String getName() {
			return "tester";
		}

		public void sendMessage(String message) {
			told.add(message);
		}
	};
	/** Held here, as the JDK keeps loggers only weakly, so a restart can't hand ObleNo a new one. */
	private final Logger logger = Logger.getLogger("ObleNo");
	private final Handler handler = new Handler() {
		public void publish(LogRecord r) {
			// Records may be published on another thread while a test polls logged(), so both lock
			// log.
			synchronized (log) {
				log.add(r.getLevel() + " " + r.getMessage());
			}
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@Before
	public void startServer() {
		// A fresh server for each test, rooted in its own temporary folder.
		server = new Server(folder.getRoot());
		logger.addHandler(handler);
	}

	@After
	public void stopServer() {
		server.shutdown();
		logger.removeHandler(handler);
	}

	protected File dataFile(String name) {
		return new File(folder.getRoot(), "plugins/ObleNo/" + name);
	}

	/** Writes plugins/ObleNo/config.yml, then loads and enables ObleNo. */
	protected ObleNo start(String config) throws Exception {
		File file = dataFile("config.yml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		// Loads from target/classes, so the main classes must be built first. Each call loads a
		// new ObleNo instance.
		ObleNo obleno = (ObleNo) server.getPluginManager().loadPlugin(new File("target/classes"));
		server.getPluginManager().enablePlugin(obleno);
		return obleno;
	}

	/** The stat of that name in the current interval, or null. */
	protected static Stat current(ObleNo obleno, String name) {
		// Stats are keyed by the interval start that Time.lastInterval returns.
		Map<String, Stat> interval = obleno.fm.stats.get(Time.lastInterval(Time.now()));
		return interval == null ? null : interval.get(name);
	}

	/**
	 * Populates the features as FeatureManager does, partially (before a backup; the current
	 * interval) or fully (before a send; the interval before), and returns that interval's stats.
	 */
	protected static Map<String, Stat> populate(ObleNo obleno, boolean partial) throws Exception {
		int now = Time.lastInterval(Time.now());
		if (partial) {
			obleno.fm.backup();
			return obleno.fm.stats.get(now);
		}
		obleno.fm.getRecordsBefore(now, false);
		// now - 1 falls in the previous interval, so this gives that interval's start.
		return obleno.fm.stats.get(Time.lastInterval(now - 1));
	}

	/** Shortens the intervals to some seconds, and waits for the next one to begin. */
	protected static void shortIntervals(int seconds) throws InterruptedException {
		Time.periodInSeconds = seconds;
		nextInterval();
	}

	protected static void nextInterval() throws InterruptedException {
		long period = Time.periodInSeconds * 1000L;
		// Sleeps to 20 ms past the next boundary. Example: with a 2000 ms period and 1500 ms into
		// it, it sleeps 520 ms.
		Thread.sleep(period - System.currentTimeMillis() % period + 20);
	}

	protected void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	protected void console(String line) {
		server.dispatchCommand(sender, line);
	}

	protected boolean logged(String text) {
		synchronized (log) {
			for (String line : log) {
				if (line.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, then fails with "timed out".
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
