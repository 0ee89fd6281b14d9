package com.dralero.lib1;

/**
 * Stops the pending selection notifier and then reports the selection change.
 */
final class CarouselRunnable implements Runnable {
    final CarouselGallery gallery;
	
	CarouselRunnable(final CarouselGallery galleryArg) {
		gallery = galleryArg;
	}
	
    public final void run() {
		gallery.mSelectionNotifier.removeCallbacks(gallery.mSelectionNotifier);
		gallery.notifySelectionChanged();
    }
};
