package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Stat;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class Exceptions extends AbstractFeature implements Filter {

	private static final long serialVersionUID = 871234872136481L;

	public Exceptions(ObleNo plugin) {
		super(plugin);
	}

	@Override
	public void populate(boolean partial) {
		return;
	}

	@Override
	public boolean isLoggable(LogRecord r) {
		if (r.getLevel() == Level.SEVERE) {
			Stat stat = getStat("Exceptions")
					.inc()
					.get(r.getLevel().toString())
						.inc()
						.get(Long.toString(r.getSequenceNumber()))
							.inc()
							.addMeta("msg", r.getMessage());
			if (r.getThrown() != null)
				stat.addMeta("more", r.getThrown().toString());
		}
		return true;
	}

}
