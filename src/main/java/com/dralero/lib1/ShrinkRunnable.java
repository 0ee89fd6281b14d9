/*
 * Drives the activity's loadState. At -1 it shows the writer view, restarts ink playback of the
 * current position and sets state 0. Otherwise a state of 0 first hides the writer view and
 * becomes 1. The curlView is then resized to (10 - loadState)/10 of the writer view, and the state
 * advances with refreshRunnable posted after 32 ms, until state 8 is reached.
 */
package com.dralero.lib1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class ShrinkRunnable implements Runnable {
	final DraleroLib1Activity activity;
	
	ShrinkRunnable(final DraleroLib1Activity parent) {
		activity = parent;
	}
	
	public final void run() {
		if (activity.loadState == -1) {
			activity.writerView.setVisibility(View.VISIBLE);
			activity.writerView.bringToFront();
			FrameLayout layout = (FrameLayout) activity
			.findViewById(ViewIds.writerFrame);
			ViewGroup.LayoutParams params = activity.writerView
			.getLayoutParams();
			layout.updateViewLayout(activity.writerView, params);
			activity.writerView.pause();
			activity.writerView.startPlayback(activity.currentPosition);
			activity.loadState = 0;
		} else {
			if (activity.loadState == 0) {
				activity.loadState++;
				activity.writerView.setVisibility(View.INVISIBLE);
				activity.animating = 0;
			}
			// Example: a 400-pixel-wide writer view gives 400*9/10.0 = 360 at state 1 and 80 at
			// state 8.
			float width = (float) (activity.writerView.getWidth() * (10 - activity.loadState) / 10.0);
			float height = (float) (activity.writerView.getHeight() * (10 - activity.loadState) / 10.0);
			if (activity.loadState == 8) {
				activity.curlView.updateSize(width, height, 0);
			} else {
				activity.curlView.updateSize(width, height, activity.loadState);
				activity.loadState++;
				activity.delayHandler.postDelayed(activity.refreshRunnable, 32);
			}
		}
	}
};
