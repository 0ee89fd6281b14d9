/*
 * Animates the gallery's horizontal scroll with an Android Scroller and posts itself to the
 * gallery once per frame. fling and scrollBy cancel any pending frame, start the scroller from a
 * base targetX and post. run then moves the children by the change since the last frame, clamped
 * to less than the padded width, and records the child at the edge being pressed. Scrolling ends
 * when the scroller finishes or the gallery reports atEdge, and the gallery then settles into
 * slots. stop ends it without settling.
 */
package com.dralero.lib1;

import android.widget.Scroller;

/**
 *  Runs fling and snap scrolling of the gallery.
 */
final class GalleryScroller implements Runnable {
	final CarouselGallery gallery;
	Scroller scroller;
	private int targetX;

	public GalleryScroller(final CarouselGallery galleryArg) {
		gallery = galleryArg;
		scroller = new Scroller(galleryArg.getContext());
	}
	
    private void finishScroll(final boolean scrollIntoSlots) {
    	scroller.forceFinished(true);
        if (scrollIntoSlots) {
        	gallery.settle();
        }
    }
    
    private void cancelPending() {
    	gallery.removeCallbacks(this);
    }

    public final void stop() {
    	gallery.removeCallbacks(this);
    	finishScroll(false);
    }

    public final void fling(final int velocity) {
        if (velocity != 0) {
            cancelPending();
            // A negative velocity starts at Integer.MAX_VALUE, so the scroller's x falls and
            // targetX - x stays positive. A positive velocity starts at 0, so the difference stays
            // negative.
            targetX = (velocity < 0) ? Integer.MAX_VALUE : 0;
            scroller.fling(targetX, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            gallery.post(this);
        }
    }

    public final void scrollBy(final int offset) {
        if (offset != 0) {
            cancelPending();
            targetX = 0;
            scroller.startScroll(0, 0, -offset, 0, gallery.mSnapDuration);
            gallery.post(this);
        }
    }

    public final void run() {
    	gallery.cancelLongPress();
    	
        final Scroller scroller = this.scroller;
        boolean more = scroller.computeScrollOffset();
        final int x = scroller.getCurrX();
        int delta = targetX - x;
        
        if (delta > 0) {
        	gallery.pressedPosition = gallery.firstPosition;
            delta = Math.min(gallery.getWidth() - gallery.getPaddingLeft() - 
            		gallery.getPaddingRight() - 1, delta);
        } else {
            delta = Math.max(-(gallery.getWidth() - gallery.getPaddingRight() - 
            		gallery.getPaddingLeft() - 1), delta);
            gallery.pressedPosition = gallery.firstPosition + (gallery.getChildCount() - 1);
        }

        gallery.scrollChildren(delta);

        if (more && !gallery.atEdge) {
            targetX = x;
        	gallery.post(this);
        } else {
            finishScroll(true);
        }
    }
}
