package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;

import org.bukkit.event.Listener;

/**
 * Placeholder feature; ban tracking is not implemented.
 */
public final class Ban extends AbstractFeature implements Listener {

	private static final long serialVersionUID = 8939126528084505306L;

	public Ban(ObleNo plugin) {
		super(plugin);
	}
	public void populate(boolean partial) {
		return;
	}
}
