/*
 * Holds one stroke's points as read by loadInk, and their count.
 */
package com.dralero.lib1;

public final class StrokeData {

	public InkPoint[] points;

	public int count;
	
	final WriterImageView view;
	
	public StrokeData(final WriterImageView viewArg) {
		this.view = viewArg;
	}
	
}
