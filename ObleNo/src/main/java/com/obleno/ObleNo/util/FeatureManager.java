package com.obleno.ObleNo.util;

import com.google.protobuf.Message;
import com.obleno.ObleNo.ObleNo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Houses a {@link java.util.concurrent.ConcurrentMap ConcurrentMap} of
 * {@link Stat stats} per interval, a {@code Map} of the installed
 * {@link AbstractFeature features}, and some logic for managing the
 * reading, backing up, and sending of Records.
 */
public final class FeatureManager implements Runnable, Listener{
	
	private final ObleNo obleno;
	private static final String timeoutMessage = "Connection timed out: ",
	                                    connFail       = "Couldn't connect: ";
	private final String _package;
	public final ConcurrentMap<String, AbstractFeature> features    = new ConcurrentHashMap<String, AbstractFeature>();
	/**
	 * Loaded by init and kept by remove; only stop takes them out.
	 */
	public static final List<String> forcedFeatures = Arrays.asList("ActivePlayers", "ServerInfo", "UsedMem", "TickRate");
	public final ConcurrentMap<Integer, ConcurrentMap<String, Stat>> stats = new ConcurrentHashMap<Integer, ConcurrentMap<String, Stat>>();
	/**
	 * Context snapshots are taken while holding this set's lock.
	 */
	public final Set<String> players = new HashSet<String>();
	private boolean show_timeout_message = true;
	
	/**
	 * Standard constructor.
	 * @param obleno -- The {@link ObleNo} running this FeatureManager.
	 * @param _package -- the package for this FeatureManager to scan
	 *                for built-in AbstractFeatures.
	 */
	public FeatureManager(ObleNo obleno, String _package) throws Exception{
		this._package = _package;
		this.obleno = obleno;
		// Seeds players already online, because no join event fires for them.
		this.players.addAll(this.getOnlinePlayerNames());
		if(obleno.config.send)
				this.auth();
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void join(PlayerJoinEvent ev){
		// Names are only dropped in updatePlayerList, after a send, so players who quit are still
		// reported for that interval.
		this.players.add(ev.getPlayer().getName());
	}
	
	/**
	 * (Required first to begin accepting stats.)
	 * @return this
	 * @throws Exception
	 */
	public FeatureManager init() throws Exception{
		for(String f : forcedFeatures)
			this.add(f);
		return this;
	}
	
	/**
	 * Activates an AbstractFeature associated with an arbitrary name.
	 * @param feature -- Name of the class of the AbstractFeature to activate.
	 */
	public void add(String feature) throws Exception{
		// Adding a feature twice does nothing.
		if (features.containsKey(feature))
			return;
		try{
			// _package is concatenated directly, so it must end with a dot. The class needs a
			// public constructor taking ObleNo.
			AbstractFeature f = (AbstractFeature) Class.forName(_package + feature).getConstructor(ObleNo.class).newInstance(obleno);
			features.put(feature, f);
			if(f instanceof Listener){
				Bukkit.getPluginManager().registerEvents((Listener)f, obleno);
			}
			obleno.getLogger().fine(feature + " enabled!");
		}catch(ClassNotFoundException e){
			obleno.getLogger().warning("Can't load " + feature);
		}
	}
	
	public void auth(){
		try{ obleno.registerASyncTask(new Authenticator()); }
		catch(Exception e){ obleno.getLogger().severe("Failed to spawn authentication thread: " + e); }
	}
    
    /**
     * (Synchronously) generates a list of all Records in {@code stats} and
     * writes byte-copies of them to your ObleNo/backups file.
     * 
     * If this is disabled in the config, no action will be taken.
     * 
     * @return -- number of stats currently in {@code stats}, or -1 if backups are disabled
     * @throws IOException
     */
    public long backup() throws IOException{
    	return this.backup(this.getRecords(true));
    }
    /**
     * (Synchronously) writes byte-copies of the given Records to your
     * ObleNo/backups file.
     * 
     * If this is disabled in the config, no action will be taken.
     * 
     * @param records -- Records to be written on disk
     * @return -- number of stats currently in {@code stats}, or -1 if backups are disabled
     * @throws IOException
     */
	public long backup(List<Record> records) throws IOException{
		if(obleno.config.backup)
			return write(this.obleno.openFile("backups"), records);
		else
			return -1;
	}
	
	/**
	 * Returns the number of individual stats being tracked, summed over
	 * all intervals in {@code stats}.
	 * @return total number of (name, Stat) pairs.
	 */
	public long count(){
		long result = 0;
		for(Map<String,Stat> map : stats.values())
			result += map.size();
		return result;
	}
	
	/**
	 * Returns an ArrayList, the elements of which are the names
	 * of the players presently on the server this plugin is managing.
	 */
	public ArrayList<String> getOnlinePlayerNames(){
		Player[] players = Bukkit.getOnlinePlayers();
		ArrayList<String> results = new ArrayList<String>(players.length);
		for(Player p : players)
			results.add(p.getName());
		return results;
	}

    /**
     * Populates all features and returns a list of all Records in
     * {@code stats} before a certain interval.
     * @param beforeInterval
     *  -- exclusive upper bound of the intervals to return
     * @param includeUnknownPlayers
     *  -- passed on to the {@link Context} used to populate the features
     * @return Records with {@code interval < beforeInterval}
     */
    public List<Record> getRecordsBefore(int beforeInterval, boolean includeUnknownPlayers){
    	Context context;
    	synchronized(this.players){
    		context = new Context(this.players, includeUnknownPlayers);
    	}
    	this.populate(context);
    	List<Record> results = new ArrayList<Record>();
    	for(Entry<Integer, ConcurrentMap<String,Stat>> _interval : stats.entrySet())
    		if(_interval.getKey() < beforeInterval)
	    		for(Entry<String, Stat>entry : _interval.getValue().entrySet())
		    		results.add(new Record(_interval.getKey(), ObleNo.minutes*60, entry.getKey(), entry.getValue()));
    	return results;
    }
    
    /**
     * (Synchronously) restores stats from your ObleNo/backups file.
     * 
     * @return the number of stats afterwards, or -1 if reading the backup
     * failed, in which case the backup file is deleted.
     * @throws  ClassNotFoundException
     */
	public long restore() throws ClassNotFoundException{
		try{
			// Any failure deletes the backup, so an unreadable file is not retried on every start.
			return read(this.obleno.openFile("backups"));
		}catch(Exception e){
			deleteBackupFile();
			return -1;
		}
	}
    
    /**
     * Removes the feature from {@code features} and unregisters it if it is
     * a {@link Listener Listener}. Forced features are left in place.
     * @param feature
     */
	public void remove(String feature){
		// Forced features cannot be removed here; only stop removes them.
		if(forcedFeatures.contains(feature))
			return;
		AbstractFeature f = features.remove(feature);
		if(f != null && f instanceof Listener)
			HandlerList.unregisterAll((Listener)f);
	}
	
	/**
	 * Removes all stats of the given interval from {@code stats}.
	 * @param interval -- the interval to remove
	 */
	public void removeInterval(int interval){
		this.stats.remove(interval);
	}
	public void run(){
		int now = Time.now();
		int interval = Time.lastInterval(now);
		// Keeps one day of intervals: everything at or before 86400 seconds ago is dropped.
		removeStatsBefore(interval - 86400);
		
		// Sends only when run fires within the first 60 seconds of an interval.
		int timediff = now - Time.lastInterval(now);
		if(timediff < 0 || timediff >= 60)
			return;
		send();
		// Trimmed after the send, so players who quit during the interval were still in its
		// context.
		updatePlayerList();
	}

	
	public void send(){
		// Only completed intervals are sent; the current one stays in stats.
		List<Record> records = getRecordsBefore(Time.lastInterval(Time.now()), false);
		
		try {
			this.obleno.registerASyncTask(new Sender(records));
		} catch (Exception e) {
			this.obleno.getLogger().severe(e.toString());
		}
	}

	/**
	 * Removes all features, including the forced ones, and unregisters
	 * those that are Listeners.
	 */
	public void stop() {
		// remove skips forced features, so the second loop removes them. Removing while iterating
		// is allowed on ConcurrentHashMap.
		for (String feature : features.keySet())
			this.remove(feature);
		for(String feature: forcedFeatures){
			AbstractFeature f = features.remove(feature);
			if(f != null && f instanceof Listener)
				HandlerList.unregisterAll((Listener)f);
		}
	}

	public void updatePlayerList(){
		this.players.retainAll(this.getOnlinePlayerNames());
	}

	/**
	 * Removes the local backup.
	 */
	private void deleteBackupFile(){
		try{
			this.obleno.openFile("backups").delete();
		}catch (Exception e) {}
	}
	
	/**
	 * Returns the plugin version (prefixed with '^') and the config code,
	 * each preceded by its little-endian int length.
	 * @return the prefix, or null if the code or version is missing
	 */
	private byte[] genPrefix(){
		// Layout: int length, "^" plus version, int length, code. Lengths are little-endian. The
		// buffer is sized from char counts, so both strings must encode to one byte per char. For
		// version "1.0" and a 3-char code: 4+4+4+3 = 15 bytes.
		String code    = obleno.config.code,
		       version = obleno.getDescription().getVersion();
		if(code != null && version != null){
			String v = '^' + version;
			return ByteBuffer.allocate(    4 + v.length() + 
					                       4 + code.length())
					         .order(ByteOrder.LITTLE_ENDIAN)
					         .putInt(v.length()).put(v.getBytes())
					         .putInt(code.length()).put(code.getBytes())
					         .array();
		}else return null;
	}
	
	/**
	 * Unlike getRecordsBefore, this includes the interval in progress.
	 */
	private List<Record> getRecords(boolean includeUnknownPlayers){
		
		Context context;
		synchronized(this.players){
			context = new Context(this.players, includeUnknownPlayers);
		}
		this.populate(context);
		
		List<Record> results = new ArrayList<Record>();
		for(Entry<Integer, ConcurrentMap<String,Stat>> interval : stats.entrySet()){
			for(Entry<String, Stat>entry : interval.getValue().entrySet())
				results.add(new Record(interval.getKey(), ObleNo.minutes*60, entry.getKey(), entry.getValue()));
		}
		return results;
	}
	
	private void populate(Context context){
		for(AbstractFeature f : this.features.values())
			f.populate(context);
	}
	
	/**
	 * Loads the backups in {@code file}.
	 * @param file : File from which backups will be read.
	 * @return Number of stats afterwards, or 0 if there is no file
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private long read(File file) throws IOException, ClassNotFoundException{
		if(file == null)
			return 0;
		new BasicFeature(this.obleno, file);
		return this.count();
	}
	
	/**
	 * Removes all intervals at or before {@code interval} from {@code stats}.
	 * @param interval
	 */
	private void removeStatsBefore(int interval){
		// entrySet of a ConcurrentHashMap tolerates removal during iteration.
		for(Entry<Integer, ConcurrentMap<String, Stat>> entry : this.stats.entrySet())
			if(entry.getKey() <= interval)
				this.removeInterval(entry.getKey().intValue());
	}
	
	/**
	 * Backs up stats to disk.
	 * @param file : File to which backups will be written.
	 * @param records : Records for restoration upon restart.
	 * @return number of stats currently in {@code stats}.
	 * @throws IOException
	 */
	private long write(File file, List<Record> records) throws IOException{
		// Overwrites the file, so it holds only the latest record list.
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		out.writeObject(records);
		out.close();
		StringBuilder str = new StringBuilder();
		for(Record r : records)
			str.append(r.toString());
		if(str.length() > 0)
			obleno.getLogger().finest("Backup written:"+str.toString());
		return this.count();
	}
	
	/**
	 * Checks in with your API host
	 */
    private class Authenticator implements Runnable{
    	public final String code;
    	public Authenticator(){
    		this.code = obleno.config.code;
    	}
    	public void run(){
    		String host = obleno.selectHost();
    		int port = 37996;
    		try{
    			// An empty message list with the prefix serves as a check-in. Port 0 binds to any
    			// free local port on the server's IP.
    			new MessageWriter(new ArrayList<Message>(), genPrefix()).setBinding(Bukkit.getIp(), 0).write(host,port);
    		}catch(MessageWriter.MessageWriterException e){
    			String err = "Received error " + e.getStatus() + ". ";
    			obleno.getLogger().severe(err + e.getMessage());
    		}catch(ConnectException e){
    			obleno.getLogger().warning(connFail + host +":"+ port);
    		}catch(SocketTimeoutException e){
    			obleno.getLogger().warning(timeoutMessage + host +":"+ port);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }

	/**
	 * Sends records to the host chosen by {@code obleno.selectHost()}, or
	 * writes them to the stats file when sending is disabled.
	 */
    private class Sender implements Runnable{
    	
    	private final List<Record> records;
		int interval;
    	
		private Sender(List<Record> records){
			this.records  = records;
			// Captured when the Sender is built; the records all come from intervals before this
			// one.
			interval = Time.lastInterval(Time.now());
		}

		/**
		 * Tries to write all elements of {@code records}; on success removes
		 * the sent intervals from {@link FeatureManager stats} and deletes the
		 * backup file, on failure backs the records up.
		 */
		public void run(){
			List<Message> messages = new ArrayList<Message>(this.records.size());
			for(Record r : records)
				messages.add(r.toZhiRecord());
			
			// With sending off, records go to the stats file and stay in memory until the one-day
			// purge in run.
			if(!obleno.config.send){
				try{
					new MessageWriter(messages, genPrefix()).write(obleno.openFile("stats"));
				}catch(Exception e){
					obleno.getLogger().severe(e.toString());
				}
				return;
			}else{
				boolean failed = false;
				String host = obleno.selectHost();
				int port = 37996;
				try{
					new MessageWriter(messages, genPrefix()).setBinding(Bukkit.getIp(), 0).write(host,port);
				}catch(ConnectException e){
					// Only the first of consecutive connection failures is logged; a success
					// re-arms the message.
					if(show_timeout_message)
						obleno.getLogger().warning(connFail + host +":"+ port);
					show_timeout_message = false;
					failed = true;
				}catch(SocketTimeoutException e){
					if(show_timeout_message)
						obleno.getLogger().warning(timeoutMessage + host +":"+ port);
					show_timeout_message = false;
					failed = true;
				}catch(MessageWriter.MessageWriterException e){
					String err = "Received error " + e.getStatus() + ". ";
					obleno.getLogger().warning(err + e.getMessage());
					failed = true;
				}catch(Exception e){
					e.printStackTrace();
					failed = true;
				}
				if(!failed){
					show_timeout_message = true;
					
					// Removes every interval before this.interval, which are exactly the ones
					// sent.
					removeStatsBefore(this.interval - 1);
					deleteBackupFile();
				}else attemptBackup();
				printRecords();
				obleno.getLogger().finest("Sent " + records.size() + " records");
				return;
			}
		}
		
		private void attemptBackup(){
			if(!obleno.config.backup)
				return;
			String errormsg = "Couldn't perform backup after failed send.";
			try{
				backup(records);
			}catch(IOException e){
				obleno.getLogger().severe(errormsg);
				e.printStackTrace();
			}
		}

		private void printRecords(){
			StringBuilder str = new StringBuilder();
			for(Record r : records)
				str.append(r.toString());
			if(str.length() != 0)
				obleno.getLogger().finest(str.toString());
		}
	}
}
