package com.dralero.lib1;

import android.graphics.Bitmap;

/**
 *  Supplies the bitmap of the activity's writer view.
 */
final class BitmapSource
		implements
			com.dralero.LibAnimate.BitmapProvider {

    /** Activity whose writer view provides the bitmap */
    final DraleroLib1Activity activity;

	BitmapSource(final DraleroLib1Activity activityArg) {
		super();
		activity = activityArg;
	}
	
	/**
	 * This returns the live bitmap of the writer view, which startPlayback and onSizeChanged
	 * replace.
	 */
	public final Bitmap getBitmap() {
		return activity.writerView.getBitmap();
	}
}
