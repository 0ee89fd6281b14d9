/*
 * Drives the app's CarouselGallery through AppHost swipes, taps and direct scrolls over its 26
 * positions, 0 to 25. It checks that scrolling past either end wraps around, and that the
 * activity's current letter follows the gallery's selection. It also checks that a relayout keeps
 * the selection, that a tapped letter comes to the centre, and that data changes reset or clear
 * the selection.
 */
package com.dralero.lib1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarouselGalleryTest {
	@Test
	public void scrollingPastEitherEndWrapsAround() {
		DraleroLib1Activity activity = AppHost.start();
		// Swiping right from letter 0 wraps back to letter 25.
		AppHost.swipe(activity.gallery, 50, 230);
		assertEquals(25, activity.gallery.selectedPosition);
		assertEquals(25, activity.currentPosition);
		// Swiping left from letter 25 wraps forward to letter 0.
		AppHost.swipe(activity.gallery, 250, 90);
		assertEquals(0, activity.gallery.selectedPosition);
		assertEquals(0, activity.currentPosition);
	}

	@Test
	public void aStepPastLetter0FillsTheLeftWithLetter25() {
		CarouselGallery gallery = AppHost.start().gallery;
		// Moving the children 40 pixels right opens a gap at the left, which the gallery fills
		// with position 25, placed partly off screen.
		gallery.scrollChildren(40);
		assertEquals(25, gallery.firstPosition);
		assertTrue(gallery.getChildAt(0).getLeft() < 0);
	}

	@Test
	public void relayoutKeepsTheSelectedLetterSelected() {
		CarouselGallery gallery = AppHost.start().gallery;
		gallery.requestLayout();
		AppHost.run(100);
		assertTrue(gallery.getSelectedView().isSelected());
	}

	@Test
	public void tapScrollsTheTappedLetterToTheCentre() {
		DraleroLib1Activity activity = AppHost.start();
		CarouselGallery gallery = activity.gallery;
		// stopped part way, letter 1 showing at the right
		gallery.scrollChildren(-120);
		// Down and up at the same point, with no move between them, make a tap on letter 1.
		AppHost.touch(gallery, MotionEvent.ACTION_DOWN, 300, 50);
		AppHost.touch(gallery, MotionEvent.ACTION_UP, 300, 50);
		AppHost.run(5000);
		View letter = gallery.getSelectedView();
		// Both sides use integer halves, so the centring is checked to the pixel.
		assertEquals(gallery.getWidth() / 2, (letter.getLeft() + letter.getRight()) / 2);
		assertEquals(1, activity.currentPosition);
	}

	@Test
	public void dataChangesResetOrClearTheSelection() {
		DraleroLib1Activity activity = AppHost.start();
		CarouselGallery gallery = activity.gallery;
		AppHost.swipe(gallery, 250, 90);
		assertEquals(1, gallery.selectedPosition);
		CarouselAdapter adapter = (CarouselAdapter) gallery.getAdapter();
		// notifyDataSetChanged resets the selection to 0 at once, but the activity takes up letter
		// 0 only after the looper runs.
		adapter.notifyDataSetChanged();
		assertEquals(0, gallery.selectedPosition);
		AppHost.run(5000);
		assertEquals(0, activity.currentPosition);

		// Invalidation empties the gallery, leaving no selection and no items.
		adapter.notifyDataSetInvalidated();
		assertEquals(AdapterView.INVALID_POSITION, gallery.selectedPosition);
		assertEquals(0, gallery.itemCount);

		// After setOffsets(0, 1, 1, 1), a data change is expected to leave no selection.
		activity.baseApp.setOffsets(0, 1, 1, 1);
		adapter.notifyDataSetChanged();
		assertEquals(AdapterView.INVALID_POSITION, gallery.selectedPosition);
	}
}
