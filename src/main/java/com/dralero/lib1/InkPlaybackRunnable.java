/*
 * Advances WriterImageView's ink playback by one buffered point per 16 ms frame: it extends
 * animPath and commits each finished segment to the view's bitmap canvas. When the entry after the
 * current point has y -1, that entry is a pen lift: the path so far is drawn, the index skips both
 * entries and a new subpath starts. At the end of the buffer it notifies the listener and commits
 * the path.
 */
package com.dralero.lib1;

final class InkPlaybackRunnable implements Runnable {

	final WriterImageView view;
	InkPlaybackRunnable(final WriterImageView viewArg) {
		view = viewArg;
	}

	public final void run() {
		boolean drawStroke = false;
		// start from first point
		if (view.buffer.playIndex == 0)
			drawStroke = true;
		// for continuing the playback after "pause"
		if (view.paused) {
			// Resuming after pause commits the path so far and restarts it at the current point,
			// without posting another frame.
			view.paused = false;
			view.canvas.drawPath(view.animPath, view.strokePaint);
			view.animPath.reset();
			view.animPath.moveTo(view.buffer.points[view.buffer.playIndex].pointX,
					view.buffer.points[view.buffer.playIndex].pointY);
			view.invalidate();
		} else {
			// Check for pen up
			if (view.buffer.points[view.buffer.playIndex + 1].pointY == -1) {
				view.buffer.playIndex += 2;
				view.canvas.drawPath(view.animPath, view.strokePaint);
				view.animPath.reset();
				drawStroke = true;
			}
			if (view.buffer.playIndex >= (view.buffer.pointCount - 1)) {
				if (view.listener != null)
					view.listener.onFinished();
				// commit the animated stroke to the bitmap
				view.canvas.drawPath(view.animPath, view.strokePaint);
				view.animPath.reset();
				view.invalidate();
			} else {
				if (drawStroke)
					view.animPath.reset();
				if (drawStroke)
					view.animPath.moveTo(view.buffer.points[view.buffer.playIndex].pointX,
							view.buffer.points[view.buffer.playIndex].pointY);
				else
					view.animPath.lineTo(view.buffer.points[view.buffer.playIndex].pointX,
							view.buffer.points[view.buffer.playIndex].pointY);
				view.buffer.playIndex++;
				view.invalidate();
				view.handler.postDelayed(this, 16);
			}
		}
	}

}
