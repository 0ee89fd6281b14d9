/*
 * Two-stage 3D flip between two LinearLayouts: the first stage turns fromView edge-on around its
 * centre, and its end posts a FlipRunnable that hides fromView, shows toView and starts a second
 * FlipAnimation bringing toView back from edge-on. The animation listens to itself for the end
 * event, and the second stage, built with no toView, reports completion to the OnFlipEndListener
 * instead of chaining again.
 */
package com.dralero.LibAnimate;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public final class FlipAnimation extends Animation implements
		Animation.AnimationListener
{
	private Camera camera;
	OnFlipEndListener endListener = null;
	private float fromDegrees;
	LinearLayout fromView;
	int direction;
	private float pivotY;
	private float pivotX;
	long savedDuration;
	private boolean rotateX = false;
	LinearLayout toView;
	private float toDegrees;

	public FlipAnimation(LinearLayout from, LinearLayout to, int dir)
	{
		this.fromView = from;
		this.toView = to;
		// Directions 0 and 1 turn about the Y axis to +90 or -90 degrees, and 2 and 3 do the same
		// about X; adding 10 gives the matching second stage, which starts edge-on from the
		// opposite side so the turn keeps its sense (0 goes 0 to 90, then 10 goes -90 to 0). Any
		// other value leaves both angles at 0.
		switch (dir)
		{
			case 2: // fall through
				rotateX = true;
			case 0:
				this.fromDegrees = 0;
				this.toDegrees = 90.0f;
				break;
			case 3: // fall through
				rotateX = true;
			case 1:
				this.fromDegrees = 0;
				this.toDegrees = -90.0f;
				break;
			case 12: // fall through
				rotateX = true;
			case 10:
				this.fromDegrees = -90.0f;
				this.toDegrees = 0;
				break;
			case 13: // fall through
				rotateX = true;
			case 11:
				this.fromDegrees = 90.0f;
				this.toDegrees = 0;
				break;
			default:
				break;
		}

		this.direction = dir;
		super.setAnimationListener(this);
	}

	public final void setEndListener(OnFlipEndListener endListener)
	{
		this.endListener = endListener;
	}

	protected final void applyTransformation(float interpolatedTime,
			Transformation t)
	{
		// Linear in the interpolated time: direction 1 at 0.5 gives 0 + (-90 - 0) * 0.5 = -45
		// degrees.
		float degrees = this.fromDegrees + (this.toDegrees - this.fromDegrees)
				* interpolatedTime;
		Matrix matrix = t.getMatrix();
		this.camera.save();
		if (this.rotateX)
		{
			this.camera.rotateX(degrees);
		}
		else
		{
			this.camera.rotateY(degrees);
		}
		this.camera.getMatrix(matrix);
		this.camera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// about its centre.
		matrix.preTranslate(-this.pivotX, -this.pivotY);
		matrix.postTranslate(this.pivotX, this.pivotY);
	}

	public final void initialize(int width, int height, int parentWidth,
			int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// The pivot comes from the view's size when the animation starts, so a view that was hidden
		// and not laid out before the flip still turns about its centre.
		this.pivotX = (float)(width / 2.0);
		this.pivotY = (float)(height / 2.0);
		this.camera = new Camera();
	}

	public final void onAnimationEnd(Animation animation)
	{
		super.setAnimationListener(null);
		if (this.toView == null)
		{
			if (this.endListener != null)
			{
				this.endListener.onFlipEnd(this.fromView);
			}
		}
		else
		{
			// continue with the second half on the target view
			this.savedDuration = this.getDuration();
			// Posting defers the second stage until this end callback has returned.
			this.fromView.post(new FlipRunnable(this));
		}
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
