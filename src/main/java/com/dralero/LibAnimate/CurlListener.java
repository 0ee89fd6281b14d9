package com.dralero.LibAnimate;

/** Told by a CurlView when its page has shrunk away, its last step done. */
public interface CurlListener
{
	/**
	 * Called from updateSize, once for each call made with step 0.
	 */
	public void onReset();
}
