/*
 * Declares a plugin feature whose populate step is empty, so it records no statistics.
 */
package com.obleno.ObleNo.stats;

import com.obleno.ObleNo.ObleNo;
import com.obleno.ObleNo.util.AbstractFeature;
import com.obleno.ObleNo.util.Context;

/**
 * Food consumption feature; collects nothing yet.
 * 
 */
public final class FoodEaten extends AbstractFeature {

	private static final long serialVersionUID = 6131790023766741296L;

	public FoodEaten(ObleNo plugin) {
		super(plugin);
	}

	/**
	 * The empty body leaves the given context untouched.
	 */
	@Override
	public void populate(Context c) {
	}

}
