package com.dralero.lib1;

/**
 * Holds a fixed layout resource id.
 */
public final class LayoutIds {
    /** Layout resource ID. */
    public final static int layoutId;

	static {
		layoutId = 2130903041;
	}
}
