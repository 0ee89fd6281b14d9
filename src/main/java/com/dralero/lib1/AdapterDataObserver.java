package com.dralero.lib1;

import android.database.DataSetObserver;
import android.os.Parcelable;

/**
 *  Helper observer class that responds to Adapter data change events.
 */
final class AdapterDataObserver extends DataSetObserver {
    final CarouselGallery gallery;
	
	AdapterDataObserver(final CarouselGallery galleryArg) {
		super();
		gallery = galleryArg;
	}
	
    private Parcelable savedState = null;

    /**
     * Selection goes back to position 0 after any data change, or to -1 when the adapter is empty.
     * Saved state is restored only when the item count goes from 0 to some items.
     */
    @Override
    public final void onChanged() {
        gallery.canRecycle = true;
        gallery.previousItemCount = gallery.itemCount;
        gallery.itemCount = gallery.getAdapter().getCount();
        int position = gallery.itemCount > 0 ? 0 : -1;
        gallery.selectPosition(position);
        
        if (gallery.getAdapter().hasStableIds()) {
            // Restore the state saved on invalidation (if any)
            if (savedState != null) {
                if (gallery.previousItemCount == 0 && gallery.itemCount > 0) {
                	gallery.onRestoreInstanceState(savedState);
                	savedState = null;
                }
            }
        }
        gallery.requestLayout();
     }

    @Override
    public final void onInvalidated() {
        gallery.canRecycle = true;
        if (gallery.getAdapter().hasStableIds()) {
            // Remember the current state so it can be restored on the next change
            savedState = gallery.onSaveInstanceState();
        }
        gallery.previousItemCount = gallery.itemCount;
        gallery.itemCount = 0;
        gallery.selectedPosition = CarouselGallery.INVALID_POSITION;
        gallery.requestLayout();
     }
};
