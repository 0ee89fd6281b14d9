package com.dralero.lib1;

/**
 * Stops the pending animator callback and then reports the selection change.
 */
final class CarouselRunnable implements Runnable {
    final CarouselGallery gallery;
	
	CarouselRunnable(final CarouselGallery galleryArg) {
		gallery = galleryArg;
	}
	
    public final void run() {
		gallery.imageNotifier.removeCallbacks(gallery.animator);
		gallery.notifySelectionChanged();
    }
};
