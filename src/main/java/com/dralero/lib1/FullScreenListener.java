/*
 * Callback interface with one method that receives a FullScreenLayout on layout.
 */
package com.dralero.lib1;

public interface FullScreenListener {
	void onLayout(FullScreenLayout layoutArg);
}
