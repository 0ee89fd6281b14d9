/*
 * Steps the preview image's alpha by 4 toward 255 while toggleState is 1, or toward 0 otherwise,
 * and reposts itself every 16 ms until it reaches either bound. When it reaches a bound while
 * fading in, with mode 0 and ads enabled, it shows and enables the removeAdId button.
 */
package com.dralero.lib1;

import android.view.View;
import android.widget.Button;

final class AlphaFadeRunnable implements Runnable {
	final DraleroLib1Activity activity;
	
	AlphaFadeRunnable(final DraleroLib1Activity parent) {
		activity = parent;
	}
	
    public final void run() {
    	
		if (activity.toggleState == 1) {
			activity.previewAlpha += 4;
			if (activity.previewAlpha > 255)
				activity.previewAlpha = 255;
		} else {
			activity.previewAlpha -= 4;
			if (activity.previewAlpha < 0)
				activity.previewAlpha = 0;
		}
		activity.previewImage.setAlpha(activity.previewAlpha);
		if ((activity.previewAlpha == 255) || (activity.previewAlpha == 0)) {
			if ((activity.toggleState == 1) && (activity.mode == 0) && (activity.adsEnabled != 0)) {
				Button vb = (Button) activity.findViewById(activity.removeAdId);
				vb.setVisibility(View.VISIBLE);
				vb.setEnabled(true);
			}
		} else
			activity.delayHandler.postDelayed(this, 16);
	}
}
