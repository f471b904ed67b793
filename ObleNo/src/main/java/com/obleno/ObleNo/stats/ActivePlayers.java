package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;
import com.obleno.ObleNo.util.Time;

public final class ActivePlayers extends AbstractFeature {

	private static final long serialVersionUID = -5553633800610928863L;

	public ActivePlayers(ObleNo plugin) {
		super(plugin);
	}
	public void populate(Context context) {
		int interval = context.getInterval();
		getStat("ActivePlayers", interval)
			.setPolled(true)
			.set(players.size());

		if (plugin.config.trackPlayers) {
			for (String name : players) {
				getStat("ActivePlayers", interval)
					.getPlayerStat(name)
					.set(1)
					.setPolled(true);
			}
		}
		return;
	}
}
