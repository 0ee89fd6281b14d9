/*
 * FrameLayout that tells its FullScreenListener, set from within the package, about each size
 * change by calling its onLayout after the superclass has handled the change; measuring is left to
 * FrameLayout.
 */
package com.dralero.lib1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FullScreenLayout extends FrameLayout {
	FullScreenListener sizeChangeListener;

	public FullScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FullScreenLayout(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onSizeChanged (int w, int h, int oldw,
            int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null) {
			sizeChangeListener.onLayout(this);
		}
	}
}
