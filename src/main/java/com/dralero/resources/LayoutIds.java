package com.dralero.resources;

/** Layout resource id. */
public final class LayoutIds {

	/**
	 * Fixed resource id; it must match the generated R value.
	 */
	public static final int layoutResId = 2130903040;

	
}
