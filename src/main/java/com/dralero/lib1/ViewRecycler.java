package com.dralero.lib1;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the gallery's detached children by adapter position until the next fill takes them back;
 * clear drops the ones left.
 */
final class ViewRecycler {
	final CarouselGallery gallery;
	/**
	 * Keyed by adapter position, so a second put for the same position replaces the first.
	 */
	private final SparseArray<View> views = new SparseArray<View>();

	ViewRecycler(final CarouselGallery galleryArg) {
		gallery = galleryArg;
	}

	final void put(final int position, final View view) {
		views.put(position, view);
	}

	/**
	 * Returns the view kept for position and forgets it, or null when there is none.
	 */
	final View get(final int position) {
		final View view = views.get(position);
		// Removed at once, so a kept view is handed out at most once.
		views.remove(position);
		return view;
	}

	final void clear() {
		views.clear();
	}
}
