package com.dralero.LibAnimate;

import android.widget.LinearLayout;

/** Called when a flip animation has finished on the given view. */

public interface OnFlipEndListener
{
	/**
	 * v is the view that finished the last half of the flip.
	 */
	public void onFlipEnd(LinearLayout v);
}
