package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Stat;
import com.obleno.ObleNo.util.Time;

import net.milkbowl.vault.economy.Economy;

public final class EconBalance extends AbstractFeature {

	private static final long serialVersionUID = 8664404427122071146L;

	int interval = 0;

	public EconBalance(ObleNo plugin) {
		super(plugin);
	}
	public void populate(boolean partial) {
		// Polling runs only on full passes with at least one player.
		if (players.size() < 1) 
			return;
		if (partial) {
			return;
		}
		// Stored before polling so that getStat below files every balance under this interval.
		this.interval = Time.lastInterval(Time.lastInterval(Time.now()) - 1);
		getPlayerBalances();
		return;
	}
	private Economy getEcon() {
		return plugin.getProvider(net.milkbowl.vault.economy.Economy.class);
	}
	private void getPlayerBalances() {
		if (players.isEmpty()) return;
		if (getEcon() == null) return;

		Stat stat = getStat("EconBalance", interval)
				.setPolled(true);
		double global_total = 0;
		for (String name : players) {
			double balance = 0;
			try {
				balance = getEcon().getBalance(name);
			} catch(NullPointerException e) {
				continue;
			}
			if (plugin.config.trackPlayers)
				stat.getPlayerStat(name)
					.setPolled(true)
					.set(balance);
			global_total += balance;
		}
		// The total covers every player even when trackPlayers is off.
		stat.set(global_total);
	}
}
