package com.dralero.lib1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part for the start and the tests: what a device gives the app and Robolectric does not
 * by itself.
 */
final class AppHost {
	/** Starts the app as the launcher does and runs its first selection, page shrink and writing. */
	static DraleroLib1Activity start() {
		// Every sound can be played and lasts a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup runs create, start, resume and the first layout, as a launch would.
		DraleroLib1Activity activity = Robolectric.buildActivity(DraleroLib1Activity.class).setup().get();
		run(5000);
		return activity;
	}

	/**
	 * Runs the main looper for ms of the clock. Each task takes a millisecond, as time passes on a
	 * device, so that the gallery's scroller, which reposts itself at once, reaches its end.
	 */
	static void run(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		// A zero next time means an empty queue and ends the loop, as does a task lying past end.
		for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= end;) {
			// The clock jumps to the task's time, never backwards, so delayed posts run when due.
			ShadowSystemClock.advanceBy(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
			looper.runOneTask();
			// A task that reposts itself with no delay would otherwise run again at the same
			// instant forever.
			ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
		}
		// The clock ends at least at end even if the queue emptied first; a task run at end leaves
		// it one past.
		ShadowSystemClock.advanceBy(Math.max(0, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// 10 ms lets work posted by the touch run before the next event.
		run(10);
	}

	/** A finger put down at fromX, moved in steps to toX and lifted; the app then settles. */
	static void swipe(View view, int fromX, int toX) {
		float y = view.getHeight() / 2f;
		touch(view, MotionEvent.ACTION_DOWN, fromX, y);
		for (int i = 1; i <= 8; i++)
			touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, y);
		touch(view, MotionEvent.ACTION_UP, toX, y);
		run(5000);
	}

	/** Counts the pixels for which the test holds. */
	static int count(Bitmap bitmap, java.util.function.IntPredicate test) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (test.test(bitmap.getPixel(x, y)))
					n++;
		return n;
	}
}
