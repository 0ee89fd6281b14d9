/*
 * Checks WriterImageView on letter 0 in the running app. First it checks the strokes read from the
 * 512 grid and scaled to the view, then the flattened point buffer with its pen-lift markers.
 * Last, it checks the timed playback, which draws the ink and calls onFinished once.
 */
package com.dralero.lib1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Letter 0 of raw dralero0: an arc of two curves through (406,256), (150,362) and (256,106) on the
 * 512 grid, then the line from (100,100) to (412,412), each followed by a pen lift.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriterImageViewTest {
	@Test
	public void loadInkReadsEachStrokeScaledAndKeepsPenLifts() {
		WriterImageView writer = AppHost.start().writerView;
		// There are 26 letters, each with 13 stored points and pen lifts at indexes 7 and 12.
		assertEquals(26, writer.strokeCount);
		for (StrokeData stroke : writer.strokes) {
			assertEquals(13, stroke.count);
			// A pen lift is stored with pointY -1.
			assertEquals(-1, stroke.points[7].pointY);
			assertEquals(-1, stroke.points[12].pointY);
		}
		InkPoint first = writer.strokes[0].points[0];
		// Integer scaling from the 512 grid: on a view 320 pixels wide, 406 * 320 / 512 gives 253.
		assertEquals(406 * writer.getWidth() / 512, first.pointX);
		assertEquals(256 * writer.getHeight() / 512, first.pointY);
	}

	@Test
	public void loadStrokeFlattensCurvesWithinTheStepAndMarksEachPenLift() {
		WriterImageView writer = AppHost.start().writerView;
		// The buffer is filled by startPlayback itself and read before the looper runs.
		writer.startPlayback(0);
		StrokeBuffer buffer = writer.buffer;
		int lifts = 0;
		for (int i = 0; i < buffer.pointCount; i++) {
			InkPoint point = buffer.points[i];
			if (point.pointY == -1) {
				assertEquals(-1, point.pointX);
				lifts++;
			} else if (i > 0 && buffer.points[i - 1].pointY != -1) {
				// Neighbouring points within one run are at most 4 pixels apart on each axis, so
				// the curves are cut into short lines.
				assertTrue(Math.abs(point.pointX - buffer.points[i - 1].pointX) <= 4);
				assertTrue(Math.abs(point.pointY - buffer.points[i - 1].pointY) <= 4);
			}
		}
		// There are two lifts, one for each stroke, and the buffer ends on a lift.
		assertEquals(2, lifts);
		assertEquals(-1, buffer.points[buffer.pointCount - 1].pointY);
		// More than 30 points means the curves were flattened well beyond the 13 stored points.
		assertTrue(buffer.pointCount > 30);
	}

	@Test
	public void playbackCommitsEachRunSkipsPenLiftsAndFinishesOnce() {
		WriterImageView writer = AppHost.start().writerView;
		int[] finished = { 0 };
		writer.setListener(new InkListener() {
			public void onViewReady(WriterImageView view) {
			}

			public void onFinished() {
				finished[0]++;
			}
		});
		writer.startPlayback(0);
		// Five seconds cover the whole letter, and onFinished must still have fired only once.
		AppHost.run(5000);
		assertEquals(1, finished[0]);
		Bitmap ink = writer.getBitmap();
		int w = writer.getWidth(), h = writer.getHeight();
		// (150,362) lies on the arc and (256,256) on the line, so both must be inked.
		assertNotEquals(0, Color.alpha(ink.getPixel(150 * w / 512, 362 * h / 512)));
		assertNotEquals(0, Color.alpha(ink.getPixel(256 * w / 512, 256 * h / 512)));
		// A pen lift drawn as the point (-1, -1) would pull a segment into the top-left corner, so
		// an empty 20 x 20 corner shows that the lifts are skipped.
		assertEquals(0, AppHost.count(Bitmap.createBitmap(ink, 0, 0, 20, 20), pixel -> Color.alpha(pixel) != 0));
	}
}
