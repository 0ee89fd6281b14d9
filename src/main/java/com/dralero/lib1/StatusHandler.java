/*
 * Shows the LinearLayout whose id is in arg1 when the message's what is 0, or hides it when what
 * is 8. It then re-lays that layout inside freeLayout at freeLayout's full current size, with zero
 * left and top margins.
 */
package com.dralero.lib1;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class StatusHandler extends Handler {
	final DraleroLib1Activity activity;
	
	StatusHandler(final DraleroLib1Activity activityArg) {
			activity = activityArg;
	}

	@Override
	public final void handleMessage(final Message msg) {
		LinearLayout layout = (LinearLayout) activity
				.findViewById(msg.arg1);
		switch (msg.what) {
		case 0:
			((LinearLayout) activity.findViewById(msg.arg1)).setVisibility(View.VISIBLE);			
			break;
		case 8:
			((LinearLayout) activity.findViewById(msg.arg1)).setVisibility(View.INVISIBLE);			
			break;
		}
		RelativeLayout freeLayout = (RelativeLayout) activity
				.findViewById(ViewIds.freeLayout);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				freeLayout.getWidth(), freeLayout.getHeight());
		params2.leftMargin = 0;
		params2.topMargin = 0;
		// Any other what value leaves visibility unchanged but still runs this re-layout.
		freeLayout.updateViewLayout(layout, params2);
	}
}
