package com.dralero.LibAnimate;

import android.graphics.Bitmap;

/** Supplies the bitmap that a CurlView draws. */
public interface BitmapProvider
{
	/**
	 * Called on each draw; a null result leaves the page undrawn.
	 */
	public Bitmap getBitmap();
}
