/*
 * Runs the second stage of a flip: it swaps the visibility of the two views and starts a matching
 * FlipAnimation on the target with the saved duration, fill-after and deceleration, passing on the
 * end listener.
 */
package com.dralero.LibAnimate;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FlipRunnable implements Runnable
{

	final FlipAnimation owner;
	
	FlipRunnable(FlipAnimation owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		owner.fromView.setVisibility(View.GONE);
		owner.toView.setVisibility(View.VISIBLE);
		FlipAnimation anim = new FlipAnimation(owner.toView, null,
				owner.direction + 10);
		anim.setDuration(owner.savedDuration);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator());
		if (owner.endListener != null)
		{
			anim.setEndListener(owner.endListener);
		}
		owner.toView.startAnimation(anim);
	}
}
