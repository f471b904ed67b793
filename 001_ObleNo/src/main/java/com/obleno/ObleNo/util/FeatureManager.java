package com.obleno.ObleNo.util;

import com.google.protobuf.Message;
import com.obleno.ObleNo.ObleNo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Runs on the server's main thread once a minute through the task scheduled in the constructor;
 * Sender does the network work off-thread. Stats are keyed first by the interval values
 * Time.lastInterval returns, then by stat name.
 */
public class FeatureManager implements Listener, Runnable {

	// All the plugin's features
	private final ConcurrentMap<String, AbstractFeature> features = new ConcurrentHashMap<String, AbstractFeature>();
	// Stats for a given time interval
	public final ConcurrentMap<Integer, ConcurrentMap<String, Stat>> stats = new ConcurrentHashMap<Integer, ConcurrentMap<String, Stat>>();
	// Set of known Players
	public final Set<String> players = new HashSet<String>();

	private final String _package;

	private final ObleNo obleno;

	/*************************
	 * Constructor
	 *************************/

	/**
	 * Set up the feature manager, authenticate and schedule the periodic task.
	 */
	public FeatureManager(ObleNo obleno, String _package) throws Exception {
		this._package = _package;
		this.obleno = obleno;

		// Add currently online players.  
		// Needed in case PlayerJoin event never fires.
		players.addAll(getOnlinePlayerNames());
		
		// Authenticate with the stats server.
		if (obleno.config.send) {
			auth();
		}
		
		// Check for send or backup once a minute (1200 ticks).
		obleno.registerSyncRepeatingTask(1200, this);
		
	}

	/*****************************
	 * Event handlers 
	 ****************************/
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(final PlayerJoinEvent ev) {
		// MONITOR handlers run after all others, so this only records the name and never changes
		// the event.
		players.add(ev.getPlayer().getName());
	}
	
	/*************************
	 * Feature management
	 *************************/
	
	public void add(String feature) throws Exception {

		// Adding a name twice keeps the first instance and registers no second listener.
		if(this.features.containsKey(feature))
			return;

		try {
			// The class name is _package + feature with no separator added, so _package must end
			// in "."; the class needs a public constructor taking ObleNo. Reflection failures
			// other than ClassNotFoundException propagate to the caller.
			AbstractFeature instance = 
					(AbstractFeature)(Class.forName(_package + feature)
							.getConstructor(ObleNo.class)).newInstance(obleno);
			this.features.put(feature, instance);
			
			if (instance instanceof Listener) {
				obleno.getServer().getPluginManager()
				.registerEvents((Listener)instance,this.obleno); 
			}
			
			// Make sure the console knows it's on.
			obleno.getLogger().fine(feature + " enabled!");
		} catch (ClassNotFoundException ClassE) {
			obleno.getLogger().warning("Can't load " + feature);
		}
	}

	// Validate the ID code with the stats server
	public void auth() {
		try {
			obleno.registerASyncTask(new Authenticator());
		} catch (Exception e) {
			obleno.getLogger()
			.severe("Failed to spawn authentication thread: " + e);
		} 
	}

	// Runnable to get user ID authenticated.
	private class Authenticator implements Runnable {

		/**
		 * Read when the Authenticator is built, so a later config change does not affect a queued
		 * run.
		 */
		public final String code = obleno.config.code;

		public void run() {
			MessageWriter.Reply reply = MessageWriter.Reply.UNKNOWN;

			try {
				// The empty message list makes this a pure code check: on SUCCESS no message bytes
				// follow the prefix.
				reply = new MessageWriter(
						new ArrayList<Message>(),
						code)
						.setBinding(obleno.getServer().getIp(), 0)
						.write(obleno.selectHost(), 37996);
			} catch (Exception e) { 
				e.printStackTrace(); 
			}

			// reply is still UNKNOWN here when write threw.
			if(reply != MessageWriter.Reply.SUCCESS)
				obleno.getLogger().warning(
						"Verification Reply: " + reply.stmt());
		}
	}

	// Backup entire buffer to file. Returns 0 if there are no 
	//    records to backup. 
	// Returns -1 if backups are turned off.
	public long backup() throws IOException {
		// Includes the interval still in progress (partial = true).
		return backup(this.getRecords(true));
	}

	// Backup given records to file. Returns 0 if there are no 
	//    records to backup.
	// Returns -1 if backups are turned off.
	public long backup(List<Record> records) throws IOException {
		if(obleno.config.backup) {
			return this.write(obleno.openFile("backups"),records);
		} else {
			return -1; // What? We're off!
		}
	}


	/**
	 * Counts stats across every interval, so backup, write and read return the total held, not the
	 * number just written or read.
	 */
	public long count() {
		long result = 0;
		for (ConcurrentMap<String, Stat> m: stats.values()) {
			result += m.size();
		}
		return result;
	}

	/* Populate records from each generator.
    * Then put the records in a list and return
    * NOTE: All records are processed.
	 */
	private List<Record> getRecords(boolean partial) {
		this.populate(partial);
		List<Record> results = new ArrayList<Record>();
		for (Map.Entry<Integer,ConcurrentMap<String,Stat>> 
			interval: this.stats.entrySet()) {
			for (Map.Entry<String, Stat> entry: interval.getValue().entrySet()) {
				// Each record carries the interval length in seconds; with ObleNo.minutes = 5 that
				// is 300.
				results.add(new Record(
						interval.getKey(),
						ObleNo.minutes * 60, 
						entry.getKey(),
						entry.getValue()));
			}
		}
		return results;
	}

	/* Populate records from each generator.
	 * Then put the records in a list. 
	 * Returns all records before the given interval.
	 */
	public List<Record> getRecordsBefore(int interval, boolean partial) {
		this.populate(partial);
		List<Record> results = new ArrayList<Record>();
		for (Map.Entry<Integer,ConcurrentMap<String,Stat>> 
			_interval: this.stats.entrySet()) {
			// Strictly before, so the interval still filling is never sent.
			if(_interval.getKey() < interval ) {
				for (Map.Entry<String, Stat> entry: _interval.getValue().entrySet()) {
					results.add(new Record(
							_interval.getKey(),
							ObleNo.minutes * 60,
							entry.getKey(),entry.getValue()));
				}
			}
		}
		return results;
	}

	// Restores the backup; returns the number of stored stats.
	public long restore() throws IOException, ClassNotFoundException {
		return this.read(obleno.openFile("backups"));
	}

	// remove specific feature
	public void remove(String feature) {
		final AbstractFeature instance = this.features.remove(feature);
		// instance is null when the name was never added.
		if (instance != null && instance instanceof Listener) {
			HandlerList.unregisterAll((Listener)instance);
		}
	}

	// Turn off persistent features
	public void stop() {
		// ConcurrentHashMap iterators tolerate removal during the loop.
		for (String feature: this.features.keySet()) {
			this.remove(feature);
		}
	}

	// Remove an interval from the stats
	public void removeInterval(int interval) {
		this.stats.remove(interval);
	}

	@Override
	// Check to see if it's time to send, otherwise backup.
	public void run() {
		final int now = Time.now();
		// Seconds since the current interval began. The task fires every 60 seconds, so one run
		// per interval should see 0..59 and send; a boundary at T and a run at T+42 gives 42.
		final int timediff = now - Time.lastInterval(now);
		final int interval = Time.lastInterval(Time.now());
		// Drop stats older than a day
		removeStatsBefore(interval - 86400);
		if ( 0 <= timediff && timediff < 60 ) {
			send();
			// Players still online stay known; those who left since the last send are dropped.
			updatePlayerList();
		} else if (obleno.config.backup) { // It's not the right time. Backup.
			try {
				long count = backup(this.getRecords(true));
				// -1 means backups are off and 0 that no stats are held.
				if (count != 0 && count != -1) {
					obleno.getLogger().fine(
							"Backed up partial interval stats: " + count);
				}
			} catch (IOException e1) {
				obleno.getLogger().severe(
						"Couldn't perform backup: " + e1);
			} 
		}
	}

	// Spawn a thread to send.
	// Send all historic records
	public void send() {
		final int interval = Time.lastInterval(Time.now());
		// partial = false; only completed intervals go out, and Sender removes them from stats
		// only after SUCCESS.
		final List<Record> records = this.getRecordsBefore(interval, false);
		try {
			obleno.registerASyncTask(new Sender(records));
		} catch (Exception e) {
			obleno.getLogger().severe(e.toString());
		}
	}

	// Remove players no longer online from the known players list.
	public void updatePlayerList() {
		players.retainAll(getOnlinePlayerNames());
	}

	/**
	 * Runnable to send data to the stats server
	 *     Or write that data to file if config was set to not send
	 *     data to the server
	 */
	private class Sender implements Runnable {
		// The records being sent
		private List<Record> records;
		// We send all records from before this interval
		int interval;

		public Sender(List<Record> records) {
			this.records = records;
			// processReply removes keys <= interval - 1, mirroring the < interval test in
			// getRecordsBefore.
			interval =Time.lastInterval(Time.now());
		}

		public void run() {
			// Compile records into messages
			final List<Message> messages =
					new ArrayList<Message>(records.size());
			for (Record r: records) {
				messages.add(r.toZhiRecord());
			}

			if (obleno.config.send) {

				// Net connection
				MessageWriter.Reply reply = null;
				final String code = obleno.config.code;
				try {
					reply = new MessageWriter(messages, code)
					.setBinding(obleno.getServer().getIp(), 0)
					.write(obleno.selectHost(), 37996);
					this.processReply(reply);
				} catch (Exception e) {
					obleno.getLogger().severe(e.toString());
				}

			} else { // File config in local directory

				try {
					new MessageWriter(messages, obleno.config.code).write(
												obleno.openFile("stats"));
				} catch (Exception e) {
					obleno.getLogger().severe(e.toString());
				}
			}
		}

		private void attemptBackup() {
			if(!obleno.config.backup)
				return;
			try {
				backup(records);
			} catch (Exception e1) {
				obleno.getLogger().severe(
						"Couldn't perform backup after failed send: " + e1);
			}
		}

		private void printRecords() {
			StringBuilder builder = new StringBuilder();
			for(Record r: records) {
				builder.append(r.toString());
			}
			if(builder.length() != 0) {
				obleno.getLogger().finest(builder.toString());
			}
		}

		private void processReply(MessageWriter.Reply reply) {

			if(reply != MessageWriter.Reply.SUCCESS) {
				if (reply == MessageWriter.Reply.CONNECT_ERROR)
					obleno.getLogger().warning(reply.stmt());
				else 
					obleno.getLogger().severe(reply.stmt());
				// Writes the unsent records to the backup file; they also stay in stats until the
				// one-day cutoff in run.
				this.attemptBackup();
			} else {
				this.printRecords();
				obleno.getLogger().fine("Sent " + records.size() + " records");
				// Removes the intervals that were just sent and keeps the current one.
				removeStatsBefore(interval - 1);
				if(obleno.config.backup)
					deleteBackupFile();
			}
		}
	}

	private void deleteBackupFile() {
		try {
			// Errors are ignored because the server has already accepted the data.
			obleno.openFile("backups").delete();
		} catch (Exception e) {
		}
	}

	// Get a list of currently logged in players
	public List<String> getOnlinePlayerNames() {
		Player [] players = obleno.getServer().getOnlinePlayers();
		List<String> results = new ArrayList<String>(players.length);
		for (Player player: players) {
			results.add(player.getName());
		}
		return results;
	}

	// Populate stats from each feature
	private void populate (boolean partial) {
		for (AbstractFeature f: this.features.values()) {
			f.populate(partial);
		}
	}

	// Restore records from file. Returns the number of stored stats.
	private long read(File file) throws IOException, ClassNotFoundException {
		// A null file means there is nothing to restore.
		if(file == null)
			return 0;
		BasicFeature feature = new BasicFeature(obleno, file);
		obleno.getLogger().finest("Backup read: " + feature.toString());
		return this.count();
	}

	// remove stats up to interval
	private void removeStatsBefore(int interval) {
		for (Map.Entry<Integer, ConcurrentMap<String, Stat>> entry : stats.entrySet()) {
			if(entry.getKey() <= interval) {
				this.removeInterval(entry.getKey());
			}
		}
	}

	// Dump records to file. Returns the number of stored stats.
	private long write(File file, List<Record> records) throws IOException {
		// Not opened in append mode, so each backup replaces the previous file.
		ObjectOutputStream out =
				new ObjectOutputStream(
						new BufferedOutputStream(
								new FileOutputStream(file)
								)
						);
		// Uses Java serialization of the whole list, so Record must be Serializable.
		out.writeObject(records);
		out.close();
		StringBuilder builder = new StringBuilder();
		for(Record r: records) {
			builder.append(r.toString());
		}
		if(builder.length() > 0) {
			obleno.getLogger().finest("Backup written:" + builder.toString());
		}

		return this.count();
	}

	private long write(File file) throws IOException {
		return this.write(file,this.getRecords(true));
	}
}
