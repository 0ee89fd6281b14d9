/*
 * Holds one integer constant for use as a dimension resource id.
 */
package com.dralero.resources;

/** Resource id. */
public final class DimenIds {

	public static final int dimenResId = 2131165192;
	
}
