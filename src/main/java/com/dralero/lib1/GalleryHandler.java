package com.dralero.lib1;

import android.os.Handler;

/**
 * Reposts itself while gallery.canRecycle is set, and otherwise notifies the item selection.
 */
final class GalleryHandler extends Handler implements Runnable {
	final CarouselGallery gallery;
	
	GalleryHandler(final CarouselGallery galleryArg) {
		super();
		gallery = galleryArg;
	}
	
    public final void run() {
       if (gallery.canRecycle) {
           post(this);
       } else {
           gallery.notifyItemSelected();
       }
    }
}
