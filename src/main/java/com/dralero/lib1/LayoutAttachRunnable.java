/*
 * Adds the four activity buttons to their layouts once the right layout has a nonzero width, which
 * is taken to mean it has been laid out. Until then it retries every 100 ms.
 */
package com.dralero.lib1;

final class LayoutAttachRunnable implements Runnable {
	final DraleroLib1Activity activity;
	
	LayoutAttachRunnable(final DraleroLib1Activity parent) {
		activity = parent;
	}
	
	public final void run() {
		if (activity.rightLayout.getWidth() != 0) {
			activity.button1Layout.addView(activity.playButton);
				activity.button2Layout.addView(activity.voiceButton);
				activity.button3Layout.addView(activity.imageButton);
				activity.button4Layout.addView(activity.toggleButton);
		} else {
			activity.delayHandler.postDelayed(this, 100);
		}
	}
};
