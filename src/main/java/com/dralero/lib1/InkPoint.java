package com.dralero.lib1;

/**
 * One point; when pointY is -1 the entry marks a pen lift.
 */
public final class InkPoint {

	final WriterImageView view;

	public InkPoint(final WriterImageView viewArg) {
		this.view = viewArg;
	}
	
	public short pointX; // pointX can be -1
	public short pointY; // -1 signals a pen lift
	
}
