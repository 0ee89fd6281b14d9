/*
 * Tests FlipAnimation under Robolectric with native graphics. Turn, a Camera swapped into the flip
 * by reflection, records the axis and angle that each frame asks for and fixes the matrix to a
 * half scale, so that the angles for each direction code and the pivot can be checked. A third
 * test runs a real flip on the main looper. It checks that the first half hands over to a second
 * half on the back view, and that only the second half reaches the end listener.
 */
package com.dralero.LibAnimate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipAnimationTest {
	/** Notes the rotation that a flip asks of its camera. */
	private static final class Turn extends Camera {
		/**
		 * Set by the last rotate call, 'X' or 'Y'; it stays the zero char if no rotation was asked
		 * for.
		 */
		char axis;
		float degrees;
		Matrix matrix;

		@Override
		public void rotateX(float deg) {
			axis = 'X';
			degrees = deg;
		}

		@Override
		public void rotateY(float deg) {
			axis = 'Y';
			degrees = deg;
		}

		/** Halves the size, so that only the pivot keeps its place. */
		@Override
		public void getMatrix(Matrix matrix) {
			// Kept so that the test can map a point through the matrix as the flip leaves it after
			// this call.
			this.matrix = matrix;
			matrix.setScale(0.5f, 0.5f);
		}
	}

	/** A flip of a view that is laid out only when the flip starts, 100 x 100 then. */
	private static Turn turnAt(int direction, float time) throws Exception {
		// No back view is needed, since only the camera's angle and the matrix are read here.
		FlipAnimation flip = new FlipAnimation(new LinearLayout(RuntimeEnvironment.getApplication()), null, direction);
		// The view and its parent are both 100 x 100, so the centre that the flip should turn
		// about is (50, 50).
		flip.initialize(100, 100, 100, 100);
		Turn turn = new Turn();
		// The flip's private camera is replaced, so its rotate and getMatrix calls land in Turn.
		Field camera = FlipAnimation.class.getDeclaredField("camera");
		camera.setAccessible(true);
		camera.set(flip, turn);
		flip.applyTransformation(time, new Transformation());
		return turn;
	}

	@Test
	public void directionCodesGiveTheirAnglesAndAxis() throws Exception {
		// Codes 0 to 3 turn from 0 to plus or minus 90 degrees, and 10 to 13 turn from plus or
		// minus 90 back to 0. Codes 0, 1, 10 and 11 turn about Y, and 2, 3, 12 and 13 about X;
		// code 5, in neither set, is expected to stay at 0 about Y.
		int[] codes = { 0, 1, 2, 3, 10, 11, 12, 13, 5 };
		String axes = "YYXXYYXXY";
		float[][] angles = { { 0, 90 }, { 0, -90 }, { 0, 90 }, { 0, -90 }, { -90, 0 }, { 90, 0 }, { -90, 0 }, { 90, 0 }, { 0, 0 } };
		for (int i = 0; i < codes.length; i++) {
			Turn start = turnAt(codes[i], 0), middle = turnAt(codes[i], 0.5f), end = turnAt(codes[i], 1);
			assertEquals(axes.charAt(i), start.axis);
			assertEquals(angles[i][0], start.degrees, 1e-4f);
			// The angle at time 0.5 must be the mean of its ends, so it moves linearly; for
			// example, code 11 gives 45 degrees there.
			assertEquals((angles[i][0] + angles[i][1]) / 2, middle.degrees, 1e-4f);
			assertEquals(angles[i][1], end.degrees, 1e-4f);
		}
	}

	@Test
	public void turnsAboutTheCentreOfAViewLaidOutOnlyAtTheStart() throws Exception {
		float[] centre = { 50, 50 };
		// At time 0.5, code 10 sits at -45 degrees; (50, 50) keeps its place under Turn's half
		// scale only if the flip scales about the view's centre.
		turnAt(10, 0.5f).matrix.mapPoints(centre);
		assertArrayEquals(new float[] { 50, 50 }, centre, 1e-3f);
	}

	@Test
	public void firstHalfChainsTheSecondAndOnlyTheLastHalfEnds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		LinearLayout front = new LinearLayout(activity), back = new LinearLayout(activity);
		frame.addView(front);
		frame.addView(back);
		back.setVisibility(View.INVISIBLE);
		activity.setContentView(frame);
		List<LinearLayout> ends = new ArrayList<LinearLayout>();
		// Direction 1 turns the front from 0 to -90 degrees about Y.
		FlipAnimation flip = new FlipAnimation(front, back, 1);
		flip.setDuration(500);
		flip.setEndListener(ends::add);
		front.startAnimation(flip);

		// Two seconds cover both 500 ms halves with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		// The second half runs on the back view with code 11, which turns it from 90 degrees back
		// to 0.
		assertEquals(11, ((FlipAnimation) back.getAnimation()).direction);
		// The listener gets the back view, exactly once, and only when the second half ends.
		assertEquals(List.of(back), ends);
	}
}
