/*
 * Records finger drawing and also replays stored ink strokes as an animation. loadInk reads
 * strokes from a raw resource and scales them to the view size. startPlayback flattens one stroke
 * into the shared StrokeBuffer through loadStroke and subdivideCurve, and InkPlaybackRunnable then
 * steps through that buffer, drawing into canvas. loadInk and startPlayback rely on onSizeChanged
 * having set viewWidth and viewHeight. Touch input uses drawPaint and playback uses strokePaint,
 * and onDraw shows both over the backing bitmap.
 */
package com.dralero.lib1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WriterImageView extends ImageView implements
		View.OnTouchListener {
	/**
	 * Strokes read by loadInk, one per offset entry in the resource; strokeCount is how many there
	 * are.
	 */
	StrokeData[] strokes;
	int strokeCount;
	private Path currentPath;
	private Paint drawPaint;
	private Bitmap bitmap;
	/**
	 * Canvas over bitmap: touch and playback commit their finished paths here, so those paths
	 * persist between frames.
	 */
	Canvas canvas;
	private Paint bitmapPaint;
	/**
	 * Playback segment still being animated; it is drawn on every frame and committed to canvas
	 * when a segment ends.
	 */
	Path animPath;
	Paint strokePaint;
	/**
	 * Told when the view gets a size and when playback reaches the end of the buffer; may be null.
	 */
	InkListener listener = null;
	/**
	 * Flattened points of the loaded stroke. loadInk creates it, so startPlayback needs loadInk to
	 * have run first.
	 */
	StrokeBuffer buffer;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view; playback
	 * frames run there.
	 */
	Handler handler = new Handler();
	private int viewWidth;
	private int viewHeight;
	private final int gridSize = 512;

	/**
	 * Sets up the touch path and paint and the playback path and paint (width 9 against 5 for
	 * touch), and registers this view as its own touch listener. Both constructors call it.
	 */
	private void initPaints() {
		this.currentPath = new Path();
		this.drawPaint = new Paint();
		this.drawPaint.setAntiAlias(true);
		this.drawPaint.setDither(true);
		this.drawPaint.setColor(0xff0000ff);
		this.drawPaint.setStyle(Paint.Style.STROKE);
		this.drawPaint.setStrokeJoin(Paint.Join.ROUND);
		this.drawPaint.setStrokeCap(Paint.Cap.ROUND);
		this.drawPaint.setStrokeWidth(5);
		this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
		this.animPath = new Path();
		this.strokePaint = new Paint();
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setDither(true);
		this.strokePaint.setColor(0x400000ff);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.strokePaint.setStrokeWidth(9);
		this.setOnTouchListener(this);
	}

	/**
	 * startPlayback and onSizeChanged replace this bitmap, so a caller keeping an older reference
	 * does not see later drawing.
	 */
	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Decodes two bytes little-endian, so bytes 0x34 0x12 give 0x1234. An IOException is logged
	 * and returns -1.
	 */
	private static short readShort(final DataInputStream dis) {
		short result;
		try {
			byte[] byteBuffer = new byte[2];
			dis.read(byteBuffer);
			result = ByteBuffer.wrap(byteBuffer).order(ByteOrder.LITTLE_ENDIAN)
					.getShort();
		} catch (IOException e) {
			Log.d("Writer", "inkInit file exception");
			result = -1;
		}
		return result;
	}

	/**
	 * Same as readShort for four little-endian bytes; used for stroke offsets.
	 */
	private static int readInt(final DataInputStream dis) {
		int result;
		try {
			byte[] byteBuffer = new byte[4];
			dis.read(byteBuffer);
			result = ByteBuffer.wrap(byteBuffer).order(ByteOrder.LITTLE_ENDIAN)
					.getInt();
		} catch (IOException e) {
			Log.d("Writer", "exception");
			result = -1;
		}
		return result;
	}

	/**
	 * Largest allowed gap in pixels, on each axis, between neighbouring flattened points.
	 */
	private final int stepSize = 4;

	/**
	 * Flattens a cubic Bézier curve into buffer points; its control points are in 16.16 fixed
	 * point (pixels shifted left 16). Each pass splits the curve at its de Casteljau midpoint
	 * x0123. A first half whose ends lie more than stepSize apart on either axis is handled by
	 * recursion, otherwise the midpoint is appended. The second half is then processed the same
	 * way, and the end point is appended once it is short enough. Example: x values 0, 0, 20, 20
	 * with constant y append 3, 6, 10, 13, 16, 20. The 12-bit coordinates stay below 2^28 after
	 * the shift, so the pairwise sums fit in an int.
	 */
	private void subdivideCurve(int ix0, int iy0, int ix1, int iy1, int ix2,
			int iy2, int ix3, int iy3) {
		int x0 = ix0;
		int y0 = iy0;
		int x1 = ix1;
		int y1 = iy1;
		int x2 = ix2;
		int y2 = iy2;
		int x3 = ix3;
		int y3 = iy3;
		while (true) {
			final int x01 = (x0 + x1) / 2;
			final int x12 = (x1 + x2) / 2;
			final int x23 = (x2 + x3) / 2;
			final int x012 = (x01 + x12) / 2;
			final int x123 = (x12 + x23) / 2;
			final int x0123 = (x012 + x123) / 2;
			final int dx0123_x0 = Math.abs((x0123 >> 16) - (x0 >> 16));
			final int dx3_0123 = Math.abs((x3 >> 16) - (x0123 >> 16));
			final int y01 = (y0 + y1) / 2;
			final int y12 = (y1 + y2) / 2;
			final int y23 = (y2 + y3) / 2;
			final int y012 = (y01 + y12) / 2;
			final int y123 = (y12 + y23) / 2;
			final int y0123 = (y012 + y123) / 2;
			final int dy0123_y0 = Math.abs((y0123 >> 16) - (y0 >> 16));
			final int dy3_0123 = Math.abs((y3 >> 16) - (y0123 >> 16));
			if ((dx0123_x0 > stepSize) || (dy0123_y0 > stepSize))
				subdivideCurve(x0, y0, x01, y01, x012, y012, x0123, y0123);
			else {
				buffer.points[buffer.pointCount].pointX = (short) (x0123 >> 16);
				buffer.points[buffer.pointCount].pointY = (short) (y0123 >> 16);
				buffer.pointCount++;
			}
			if ((dx3_0123 > stepSize) || (dy3_0123 > stepSize)) {
				// continue with the second half of the curve
				x0 = x0123;
				y0 = y0123;
				x1 = x123;
				y1 = y123;
				x2 = x23;
				y2 = y23;
			} else {
				buffer.points[buffer.pointCount].pointX = (short) (x3 >> 16);
				buffer.points[buffer.pointCount].pointY = (short) (y3 >> 16);
				buffer.pointCount++;
				return;
			}
		}
	}

	/**
	 * Rebuilds buffer from one stroke, starting again at index 0. Each segment is a start point
	 * and three more points forming a cubic, and i moves on by 3, so neighbouring segments share
	 * an end point. When the entry after point i has y -1, a (-1,-1) marker is emitted and both
	 * entries are skipped, so the next point starts a new segment. The 0xfff mask drops the top
	 * four bits that loadInk keeps.
	 */
	private void loadStroke(final int stroke) {
		this.buffer.pointCount = 0;
		buffer.playIndex = 0;
		boolean isFirst = true;
		for (int i = 0; i < (strokes[stroke].count - 1); i++) {
			if (strokes[stroke].points[i + 1].pointY == (short) -1) {
				buffer.points[buffer.pointCount].pointX = -1;
				buffer.points[buffer.pointCount].pointY = -1;
				buffer.pointCount++;
				i++;
				isFirst = true;
				continue;
			}
			if (isFirst) {
				isFirst = false;
				buffer.points[buffer.pointCount].pointX = (short) (strokes[stroke].points[i].pointX & 0xfff);
				buffer.points[buffer.pointCount].pointY = (short) (strokes[stroke].points[i].pointY & 0xfff);
				buffer.pointCount++;
			}
			this.subdivideCurve(
					(strokes[stroke].points[i].pointX & 0xfff) << 16,
					(strokes[stroke].points[i].pointY & 0xfff) << 16,
					(strokes[stroke].points[i + 1].pointX & 0xfff) << 16,
					(strokes[stroke].points[i + 1].pointY & 0xfff) << 16,
					(strokes[stroke].points[i + 2].pointX & 0xfff) << 16,
					(strokes[stroke].points[i + 2].pointY & 0xfff) << 16,
					(strokes[stroke].points[i + 3].pointX & 0xfff) << 16,
					(strokes[stroke].points[i + 3].pointY & 0xfff) << 16);
			buffer.points[buffer.pointCount].pointX = (short) (strokes[stroke].points[i + 3].pointX & 0xfff);
			buffer.points[buffer.pointCount].pointY = (short) (strokes[stroke].points[i + 3].pointY & 0xfff);
			buffer.pointCount++;
			i += 2;
		}
	}

	/**
	 * Index of the stroke last loaded by startPlayback.
	 */
	private int currentStroke;

	/**
	 * The playback step: startPlayback posts it, and it reposts itself until the buffer ends.
	 */
	private Runnable animator = new InkPlaybackRunnable(this);
	/**
	 * Set by pause. It hides the bitmap and paths in onDraw, and the next playback step then takes
	 * the resume path.
	 */
	boolean paused;

	/**
	 * Starts playback of the ink animation for "stroke"; -1 replays the
	 * currently loaded stroke from its start.
	 * 
	 * @param stroke index of the stroke to play, or -1
	 */
	public final void startPlayback(final int stroke) {
		// A fresh bitmap and canvas discard earlier drawing, touch strokes included. createBitmap
		// rejects a zero size, so onSizeChanged must have run.
		this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(bitmap);
		if (stroke != -1) {
			this.currentStroke = stroke;
			loadStroke(currentStroke);
		} else
			buffer.playIndex = 0;
		// Clearing paused here means a pause just before this call, as ShrinkRunnable makes, does
		// not take the resume path.
		this.paused = false;
		handler.postDelayed(animator, 16);
	}

	/**
	 * Loads the strokes from a raw resource and scales their points from a
	 * 512 grid to the view size.
	 * @param resources resources holding the ink data
	 * @param resourceId raw resource id of the ink data
	 */
	public final void loadInk(final Resources resources, final int resourceId) {
		try {
			InputStream istream = resources.openRawResource(resourceId);
			BufferedInputStream bis = new BufferedInputStream(istream);
			DataInputStream dis = new DataInputStream(bis);
			// Taken as the resource's total byte length; it serves as the end offset of the last
			// stroke.
			final int totalSize = istream.available();
			// Data layout: a header short, a stroke-count short, one int offset per stroke, then
			// points of 4 bytes each (two shorts).
			readShort(dis); // skipped header value
			strokeCount = readShort(dis);
			final int[] strokeOffsets = new int[strokeCount + 1];
			int i = 0;
			for (i = 0; i < strokeCount; i++)
				strokeOffsets[i] = readInt(dis);
			strokeOffsets[i] = totalSize;
			strokes = new StrokeData[strokeCount];
			for (int s = 0; s < strokeCount; s++) {
				strokes[s] = new StrokeData(this);
				// Each point takes 4 bytes, so a stroke spanning offsets 100 to 140 has 10 points.
				strokes[s].count = (strokeOffsets[s + 1] - strokeOffsets[s]) / 4;
				strokes[s].points = new InkPoint[strokes[s].count];
				short x, y;
				for (i = 0; i < strokes[s].count; i++) {
					strokes[s].points[i] = new InkPoint(this);
					strokes[s].points[i].pointX = x = readShort(dis);
					strokes[s].points[i].pointY = y = readShort(dis);
					// A y of -1 marks a pen lift and stays unscaled. Other points keep their top
					// four bits and scale the low 12 from the 512 grid: x 256 in a 300-pixel-wide
					// view becomes 256*300/512 = 150.
					if (y == -1)
						continue;
					// Scale points up to widget size
					strokes[s].points[i].pointX = (short) ((x & 0xf000) | ((x & 0xfff)
							* this.viewWidth / gridSize));
					strokes[s].points[i].pointY = (short) ((y & 0xf000) | ((y & 0xfff)
							* this.viewHeight / gridSize));
				}
			}
			dis.close();
			bis.close();
			istream.close();
			// One buffer of 4096 preallocated points serves every stroke, and loadStroke
			// overwrites it from index 0.
			buffer = new StrokeBuffer(this);
			buffer.points = new InkPoint[2048 * 2];
			for (i = 0; i < buffer.points.length; i++)
				buffer.points[i] = new InkPoint(this);
		} catch (IOException e) {
			Log.d("Writer", "exception");
		}
	}

	public final void setListener(final InkListener listener) {
		this.listener = listener;
	}

	public final void pause() {
		paused = true;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// While paused, only the image view's own content is drawn. Otherwise the committed bitmap
		// comes first, then the touch path in progress, then the playback path on top.
		if ((this.bitmap != null) && !paused) {
			canvas.drawBitmap(this.bitmap, 0, 0, this.bitmapPaint);
			canvas.drawPath(this.currentPath, this.drawPaint);
			canvas.drawPath(this.animPath, this.strokePaint);
		}
	}

	public WriterImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.initPaints();
	}

	public WriterImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.initPaints();
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize replaces the bitmap and discards earlier drawing. It also records the size that
		// loadInk scaling and startPlayback use.
		this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		this.viewWidth = w;
		this.viewHeight = h;
		// The listener is called after the size is stored, so a listener that calls loadInk from
		// here gets the new size.
		if (this.listener != null)
			this.listener.onViewReady(this);
	}

	/**
	 * Down starts a new path, move extends it, and up extends it once more, commits it to canvas
	 * and clears it. Each event redraws the view and is consumed by returning true. Coordinates
	 * are unscaled view pixels.
	 */
	public boolean onTouch(final View v, final MotionEvent event) {
		final float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.currentPath.reset();
			this.currentPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			this.currentPath.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			this.currentPath.lineTo(x, y);
			this.canvas.drawPath(currentPath, this.drawPaint);

			this.currentPath.reset();
			break;
		}
		this.invalidate();
		return true;
	}

}
