package com.dralero.LibAnimate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page that shrinks away: draws its source bitmap scaled to the size that updateSize gives,
 * centred in the view.
 */
public class CurlView extends View
{
	private BitmapProvider bitmapSource;
	private CurlListener curlListener;
	private final RectF pageRect = new RectF();
	/**
	 * Filtering smooths the bitmap as it is scaled into pageRect.
	 */
	private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public CurlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setBitmapSource(BitmapProvider source)
	{
		this.bitmapSource = source;
	}

	public final void setCurlListener(CurlListener listener)
	{
		this.curlListener = listener;
	}

	/**
	 * Redraws the page at width x height. Step 0 is the last size: the listener then hears
	 * onReset.
	 */
	public final void updateSize(float width, float height, int step)
	{
		// Centred: a 40 x 30 page in a 100 x 100 view spans 30 to 70 across and 35 to 65 down.
		float left = (getWidth() - width) / 2f;
		float top = (getHeight() - height) / 2f;
		this.pageRect.set(left, top, left + width, top + height);
		invalidate();
		// The listener hears only after the last size is set and the redraw asked for.
		if ((step == 0) && (this.curlListener != null))
		{
			this.curlListener.onReset();
		}
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// With no source, or a null bitmap from it, the page is skipped.
		Bitmap bitmap = (this.bitmapSource == null) ? null : this.bitmapSource.getBitmap();
		if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, null, this.pageRect, this.pagePaint);
		}
	}
}
