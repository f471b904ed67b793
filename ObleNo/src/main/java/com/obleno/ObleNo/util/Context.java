/*
 * Holds a list of player names, a partial flag and an interval number, all fixed at construction.
 * The two-argument constructors derive the interval from the partial flag through selectInterval;
 * the others take it as given.
 */
package com.obleno.ObleNo.util;

import java.util.Collection;

public class Context {
	protected final int interval;
	protected final String[] players;
	protected final boolean partial;

	public Context(String[] players, boolean partial, int interval){
		this.interval = interval;
		this.players = players;
		this.partial = partial;
	}
	
	/**
	 * Copies the collection into a new array of its size, so later changes to the collection leave
	 * players unchanged.
	 */
	public Context(Collection<String> players, boolean partial, int interval){
		this.players = new String[players.size()];
		players.toArray(this.players);
		
		this.partial = partial;
		this.interval = interval;
	}
	
	public Context(String[] players, boolean partial){
		this(players, partial, selectInterval(partial));
	}
	
	public Context(Collection<String> players, boolean partial){
		this(players, partial, selectInterval(partial));
	}
	
	public String[] getPlayers(){
		return players;
	}
	
	public int getInterval() { return interval; }
	
	public boolean isPartial(){
		return partial;
	}

	/**
	 * Partial uses Time.lastInterval of now; otherwise lastInterval is applied to one less than
	 * that result.
	 */
	private static int selectInterval(boolean partial){
		return partial ?
			Time.lastInterval(Time.now()) :
			Time.lastInterval(Time.lastInterval(Time.now()) - 1);
	}
}
