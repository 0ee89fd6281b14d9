/*
 * Holds flattened playback points with their fill count and the current playback index.
 */
package com.dralero.lib1;

public final class StrokeBuffer {

	final WriterImageView view;
	
	public StrokeBuffer(final WriterImageView viewArg) {
		this.view = viewArg;
	}
	
	public InkPoint[] points;
	public int playIndex;
	public int pointCount;
	
}
