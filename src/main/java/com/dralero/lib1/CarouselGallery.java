/*
 * Horizontal adapter-backed carousel that keeps the selected item centred and fills children
 * outward from it, with position arithmetic that can wrap from the last adapter position back to
 * the first. onLayout rebuilds the row around selectedPosition; touch input goes through a
 * GestureDetector whose scroll callbacks call scrollChildren, which shifts children, recycles
 * those pushed off screen into mRecycler keyed by adapter position, refills the opposite side and
 * moves the selection. firstPosition maps child index to adapter position (firstPosition + index)
 * and must change whenever children are added or detached at the front. Listeners are reached
 * through notifySelectionChanged, deferred while inLayout is set, and settle recentres the
 * selected child after a gesture.
 */
package com.dralero.lib1;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * {@link Adapter}-based view that displays its items in list that "rolls" the
 * center item.
 */
public class CarouselGallery extends AdapterView implements GestureDetector.OnGestureListener {
	private Adapter mAdapter;
	private int mGravity;
	/**
	 * Extent of reused children, widened in obtainChildView and reset to 0 at the start of each
	 * onLayout rebuild.
	 */
	private int mLeftEdge;
	private int mRightEdge;
	/**
	 * Parent measure specs saved by onMeasure and reused in attachAndMeasure to measure each child
	 * as it is added.
	 */
	private int mMeasuredHeightSpec;
	private int mMeasuredWidthSpec;
	/**
	 * Adapter count captured in setAdapter; all position arithmetic and wrap-around uses this
	 * value, not a live getCount().
	 */
	int itemCount = 0;
	/**
	 * Position last sent to onItemSelected; settle compares the current selection against it.
	 */
	int lastNotifiedPosition;
	private GestureDetector mGesture = null;
	GalleryHandler mSelectionNotifier;
	private View mPressedChild;
	int selectedPosition = AdapterView.INVALID_POSITION;
	private ViewRecycler mRecycler = new ViewRecycler(this);

	boolean atEdge = false;
	/**
	 * While true, obtainChildView skips mRecycler and asks the adapter for a fresh view; onLayout
	 * and resetAdapterState set it false.
	 */
	boolean canRecycle = true;
	/**
	 * Set when a gesture has moved the carousel; settle delivers the selection callback and clears
	 * it once the selected child is centred.
	 */
	boolean selectionPending;
	private boolean enabled = true;
	private boolean inLayout = false;
	/**
	 * True from onDown until the first onScroll, so the settle runnable is posted once per drag
	 * rather than per scroll event.
	 */
	private boolean touchDownReceived;

	/**
	 * 1 after a leftward fling (negative velocity), -1 after a rightward one, 0 with no fling;
	 * steers which child scrollChildren picks as the new selection.
	 */
	private short flingDirection = 0;
	int previousItemCount = 0;
	private int itemSpacing = 20;
	int firstPosition = 0;
	private boolean mAllowClickAnyItem = true;
	int pressedPosition;
	private AdapterDataObserver dataObserver;
	private Rect mTempRect;
	private View selectedChild;
	private boolean flingDisabled = false;
	private GalleryScroller mScroller = new GalleryScroller(this);
	private boolean mForceFill = false;
	private boolean continuousScroll = true;
	int mSnapDuration = 400;
	private Runnable mSettleRunnable = new CarouselRunnable(this);

	public CarouselGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture(context);
	}

	public CarouselGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGesture(context);
	}

	// Helper to get the center of a view.
	private static int centerOf(View v) {
		return v.getLeft() + (v.getWidth() / 2);
	}

	/**
	 * Returns a laid-out child for position at x, reusing the view stored in mRecycler for that
	 * position when canRecycle is false, otherwise asking the adapter with no convertView. x is
	 * the child's left edge when isFillRight, its right edge otherwise.
	 */
	private View obtainChildView(int position, int x, boolean isFillRight) {
		View child;
		if (!canRecycle) {

			child = mRecycler.get(position);
			if (child != null) {
				int childLeft = child.getLeft();

				mRightEdge = Math.max(mRightEdge, childLeft + child.getMeasuredWidth());
				mLeftEdge = Math.min(mLeftEdge, childLeft);
				attachAndMeasure(child, x, isFillRight);
				return child;
			}
		}
		child = mAdapter.getView(position, null, this);
		attachAndMeasure(child, x, isFillRight);
		return child;
	}

	private void initGesture(Context context) {
		mGesture = new GestureDetector(context, this);
		mGesture.setIsLongpressEnabled(true);
	}

	/**
	 * Adds the child at the end (index -1) or front (index 0) so child order keeps matching
	 * adapter order, then measures it against the saved specs and lays it out. Any gravity other
	 * than the three handled pins it to the top. For toEnd false, left is the right edge: left 300
	 * and width 100 give a frame of 200..300.
	 */
	private void attachAndMeasure(View child, int left, boolean toEnd) {
		int yPos;
		int targetInsertIndex;
		ViewGroup.LayoutParams lp = child.getLayoutParams();

		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
	
		targetInsertIndex = toEnd ? -1:0;
		addViewInLayout(child, targetInsertIndex, lp);
		child.measure(ViewGroup.getChildMeasureSpec(mMeasuredWidthSpec, 0, lp.width),
				ViewGroup.getChildMeasureSpec(mMeasuredHeightSpec, 0, lp.height));
		int h = getMeasuredHeight();
		int childHeight = child.getMeasuredHeight();
		switch (mGravity) {
		case Gravity.TOP:
			yPos = 0;
			break;
		case Gravity.BOTTOM:
			yPos = h - childHeight;
			break;
		case Gravity.CENTER_VERTICAL:
			yPos = (h - childHeight) / 2;
			break;
		default:
			yPos = 0;
		}
		int childBottom = yPos + child.getMeasuredHeight();
		int childRight;
		if (toEnd) {
			childRight = left + child.getMeasuredWidth();
		} else {
			childRight = left;
			left -= child.getMeasuredWidth();
		}
		child.layout(left, yPos, childRight, childBottom);
	}
	
	/**
	 * Adds children to the left of child 0 until the next left edge reaches 0 or positions run
	 * out, moving firstPosition down with each one. With no children, or at position 0 without
	 * force fill, it only sets atEdge. useInitialLeft allows the jump from position 0 to itemCount
	 * - 1 when the selection is at 0.
	 */
	private void fillLeft(boolean useInitialLeft) {
		int flPos = firstPosition - 1;
		int space = itemSpacing;
		View front = getChildAt(0);
		if (front != null && (mForceFill || firstPosition != 0)) {
			int nextLeft = front.getLeft() - space;
			// When scrolling past item 0, filling continues from the last item; firstPosition
			// follows only once a child is added.
			if (useInitialLeft && (flPos == -1 && selectedPosition == 0)) {
				if (getChildAt(getChildCount() - 1) != null) {
					// wrap around to the end of the adapter
					flPos = itemCount - 1;
				}
			}

			View child;
			// Each new child's right edge sits one spacing left of the previous child's left edge.
			while (nextLeft > 0  && flPos >= 0) {
				child = obtainChildView(flPos, nextLeft, false);
				firstPosition = flPos;

				flPos--;
				nextLeft = child.getLeft() - space;
			}
		} else {
			atEdge = true;
		}
	}
	
	private void settleIfIdle() {
		if (mScroller.scroller.isFinished()) {
			settle();
		}
	}
	
	/**
	 * Appends children after the last one until the next left edge reaches the gallery width or
	 * itemCount is hit. The first new position is firstPosition + childCount, e.g. firstPosition 3
	 * with 4 children continues at 7; when firstPosition is the last item it restarts at 0.
	 */
	private void fillRight() {
		int edge = itemSpacing;
		int galWidth = getRight() - getLeft();
		int childCount = getChildCount();
		View child = getChildAt(childCount - 1);
		if (child != null && (mForceFill || firstPosition != (itemCount - 1))) {

			edge = child.getRight() + edge;
			int flPos = (firstPosition == (itemCount - 1)) ? 0 : childCount + firstPosition;
			for (; edge < galWidth && flPos < itemCount; flPos++) {
				child = obtainChildView(flPos, edge, true);
				edge = child.getRight() + itemSpacing;
			}
		} else {
			// Without a last child, or at the final position without force fill, firstPosition is
			// pinned to the final item.
			firstPosition = itemCount - 1;
			atEdge = true;
		}
	}

	/**
	 * Rebuilds the row on every layout: current children are stashed in mRecycler by adapter
	 * position and detached, and the selected item is placed first so the fills on both sides
	 * measure from it. Views still in mRecycler after filling are dropped by clear().
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ViewRecycler recycler;
		int galWidth;
		int childCount;
		int i;
		View child;
		
		super.onLayout(changed, l, t, r, b);
		if (mAdapter != null) {
			// While set, notifySelectionChanged posts the callback instead of calling the listener
			// mid-layout.
			inLayout = true;
			galWidth = getRight() - getLeft();
			if (itemCount == 0) {
				resetAdapterState();
			} else {
				if (getSelectedItemPosition() >= 0) {
					selectPosition(getSelectedItemPosition());
				}

				childCount = getChildCount();
				recycler = mRecycler;
				for (i = 0; i < childCount; i++) {
					child = getChildAt(i);
					recycler.put(firstPosition + i, child);
				}
				detachAllViewsFromParent();
				mRightEdge = 0;
				mLeftEdge = 0;
				firstPosition = selectedPosition;

				// Placed at x 0 first; the shift below centres it, e.g. gallery width 1080 and
				// child width 300 give an offset of 390, spanning 390..690.
				child = obtainChildView(selectedPosition, 0, true);
				// center the selected child in the gallery
				child.offsetLeftAndRight(galWidth/2 - child.getWidth()/2);
				// Right fill runs before left fill; both take their starting edges from the
				// centred child.
				fillRight();
				fillLeft(false);
				mRecycler.clear();
				invalidate();
				// From here obtainChildView consults mRecycler on later layouts and scrolls.
				canRecycle = false;
				refreshSelectedChild();
				notifySelectionChanged();
			}
			inLayout = false;
		}
	}

	private int getGalleryCenter() {
		// Midpoint of the padded content area: width 1000 with padding 40 left and 20 right gives
		// 470 + 40 = 510.
		return ((getWidth() - getPaddingLeft() - getPaddingRight())/2) + getPaddingLeft();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public View getSelectedView() {
		View view;

		if (itemCount <= 0 || selectedPosition < 0) {
			return null;
		} else {
			// The child index is position minus firstPosition; getChildAt returns null when that
			// index is outside the current children.
			view = getChildAt(selectedPosition - firstPosition);
			return view;
		}
	}

	public final void disableFling() {
		flingDisabled = true;
	}

	/**
	 * Calls the listener directly outside layout; during onLayout it posts mSelectionNotifier,
	 * created on first use, so the callback runs on a later message.
	 */
	final void notifySelectionChanged() {
		if (getOnItemSelectedListener() != null) {
			if (!inLayout) {
				notifyItemSelected();
			} else {
				if (mSelectionNotifier == null) {
					mSelectionNotifier = new GalleryHandler(this);
				}
				mSelectionNotifier.post(mSelectionNotifier);
			}
		}
	}

	/**
	 * Moves every child by delta pixels (negative moves content left), then detaches children left
	 * fully outside the view on the trailing side, storing them in mRecycler by adapter position
	 * so the fill on the leading side can reuse them. A lone child is never detached unless force
	 * fill is on.
	 */
	final void scrollChildren(int delta) {
		int i;
		int flPos;
		int count;
		int end;
		int addCount;
		int dist;
		
		if (getChildCount() == 0) {
			return;	
		}
		
		boolean toLeft = delta < 0;
		for (i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(delta);
		}

		count = getChildCount();
		flPos = firstPosition;
		if (mForceFill || count != 1) {
			addCount = 0;
			end = 0;
			if (toLeft) {
				// recycle children that scrolled off the left edge
				for (i = 0; i < count; i++) {
					View child = getChildAt(i);
					dist = child.getRight();
					if (dist >= 0) {
						break;
					}
					// Index i maps to adapter position firstPosition + i, read before
					// firstPosition is advanced below.
					mRecycler.put(flPos + i, child);
					addCount++;
				}
			} else {
				// recycle children that scrolled off the right edge
				int rightEdge = getWidth();
				for (i = count - 1; i >= 0; i--) {
					View child = getChildAt(i);
					if (child.getLeft() <= rightEdge) {
						break;
					}
					mRecycler.put(flPos + i, child);
					addCount++;
					// Tracks the lowest removed index so the detach below takes the contiguous run
					// at the right end.
					end = i;
				}
			}
			// On the left branch end stays 0, so the first addCount children go; with addCount 0
			// nothing is detached.
			detachViewsFromParent(end, addCount);
			if (toLeft) {
				firstPosition += addCount;
				// Reaching itemCount wraps the front position back to 0.
				if (firstPosition == itemCount) {
					firstPosition = 0;
				}
			}
		}

		if (toLeft) {
			fillRight();
		} else {
			fillLeft(true);
		}

		// Recycled views not picked up by the fill are discarded here.
		mRecycler.clear();
		View prevSelected = selectedChild;

		if (selectedChild != null) {
			int center = getGalleryCenter();
			// The selection zone runs from center/3 to center + 2*(center/3): with center 540 that
			// is 180..900.
			int thirdOfCenter = center / 3;

			if (prevSelected != null && 
					prevSelected.getLeft() <= thirdOfCenter && prevSelected.getRight() >= thirdOfCenter * 2 + center) {
				// Selected child still covers the selection zone, keep it
			} else {
				// Pick the child that now covers the selection zone
				int childClosest = 0;

				// Moving left, the new selection is the rightmost child whose left edge is at or
				// before the zone's right end; otherwise it is the leftmost child whose right edge
				// reaches the zone's left end. If none matches, index 0 is used.
				if (flingDirection == 1 || 
						(flingDirection == 0 && toLeft)) {
					// Going left, default to the rightmost child
					for (i = getChildCount() - 1; i >= 0; i--) {
						View child = getChildAt(i);
						if (child.getLeft() <= thirdOfCenter * 2 + center) {
							childClosest = i;
							break;
						}
					}
				} else {
					for (i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						if (child.getRight() >= thirdOfCenter) {
							childClosest = i;
							break;
						}
					}
				}

				flPos = firstPosition + childClosest;
				if (flPos != selectedPosition) {
					// selectPosition updates view state only; listeners are notified separately
					// through settle or onLayout.
					selectPosition(flPos);
				}
			}
		}

		invalidate();
	}

	/**
	 * Marks the child at selectedPosition - firstPosition as selected and focusable, clearing both
	 * on the previously selected child. When no child is at that index, selectedChild becomes null
	 * and the wrap check below is skipped.
	 */
	private void refreshSelectedChild() {
		View child;
		
		View oldSelected = selectedChild;
		// Refresh the selected view
		selectedChild = child = getChildAt(selectedPosition - firstPosition);
		if (child == null) {
			return;
		}
		// We unfocus the old child and focus the new one
		child.setSelected(true);
		child.setFocusable(true);
		
		if (hasFocus()) {
			child.requestFocus();
		}
		// Unfocus the old child and clear its selected state
		if (oldSelected != null && oldSelected != child) {
			oldSelected.setSelected(false);
			oldSelected.setFocusable(false);
		}

		// Wrap around position
		if (selectedPosition == itemCount)
		{
			selectedPosition = 0;
		}	
	}
	
	/**
	 * lastNotifiedPosition is recorded before the callback; a negative position reports
	 * onNothingSelected instead.
	 */
	final void notifyItemSelected() {
		if (getOnItemSelectedListener() != null) {
			lastNotifiedPosition = selectedPosition;

			if (selectedPosition >= 0) {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), 
						selectedPosition, getAdapter().getItemId(selectedPosition));
			} else {
				getOnItemSelectedListener().onNothingSelected(this);
			}
		}
	}

	/**
	 * Keeps filling in children even when the first or last adapter position is reached.
	 */
	public final void enableForceFill() {
		mForceFill = true;
	}

	/**
	 * Returning false while disabled makes the GestureDetector and onTouchEvent decline the down
	 * event, so the rest of that gesture is not delivered here. Otherwise it stops any running
	 * scroll and hit-tests visible children from the last index down, recording the pressed
	 * adapter position or -1.
	 */
	public boolean onDown(MotionEvent e) {
		int x;
		int y;
		Rect frame;
		int i;
		View child;
		
		if (!enabled) {
			return false;
		} else {
			mScroller.stop();
			flingDirection = 0;
			x = (int)e.getX();
			y = (int)e.getY();
			frame = mTempRect;
			if (frame == null) {
				frame = new Rect();
				mTempRect = frame;
			}

			pressedPosition = -1;
			for (i = getChildCount() - 1; i >= 0; i--) {
				child = getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					child.getHitRect(frame);
					if (frame.contains(x,y)) {
						pressedPosition = firstPosition + i;
						break;
					}
				}
			}

			if (pressedPosition >= 0) {
				mPressedChild = getChildAt(pressedPosition - firstPosition);
				mPressedChild.setPressed(true);
			}
			// Lets the next onScroll know it is the first of this drag.
			touchDownReceived = true;
			return true;
		}
	}

	/**
	 * Scrolls the tapped child to the gallery centre, e.g. centre 510 and child centre 700 give
	 * scrollBy(-190), and reports a click unless only the selected item may be clicked.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		if (pressedPosition >= 0) {
			View child = getChildAt(pressedPosition - firstPosition);
			if (child != null) {
				int delta = getGalleryCenter() - centerOf(child);
				mScroller.scrollBy(delta);
			}
			if (mAllowClickAnyItem || pressedPosition == selectedPosition) {
				performItemClick(mPressedChild, pressedPosition, mAdapter.getItemId(pressedPosition));
			}
			return true;
		}
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Tries the long-click listener first, then the context menu; haptic feedback follows only
	 * when one of them handled it.
	 */
	public void onLongPress(MotionEvent e) {
		if (pressedPosition >= 0) {
			long id = getItemIdAtPosition(pressedPosition);
			boolean handled = false;
			if (getOnItemLongClickListener() != null) {
				handled = getOnItemLongClickListener().onItemLongClick(this, 
						mPressedChild, pressedPosition, id);
			}
			if (!handled) {
				handled = super.showContextMenuForChild(this);
			}
			if (handled) {
				performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	}

	/**
	 * Without continuous scrolling, a fling cancels any queued mSettleRunnable and marks a
	 * selection as pending. The velocity is negated before it is handed to mScroller.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (flingDisabled) {
			return false;
		}
		
		if (!continuousScroll) {
			removeCallbacks(mSettleRunnable);
			if (!selectionPending) { 
				selectionPending = true;
			}
		}
		if (velocityX < 0) {
			flingDirection = 1;
		} else if (velocityX == 0) {
			flingDirection = 0;
		} else {
			flingDirection = -1;
		}        
		mScroller.fling(-(int) velocityX);
		return true;
	}

	/**
	 * Asks the parent not to intercept, so this view keeps the horizontal drag. The float is cast
	 * before negating, so a distanceX of 2.7 becomes a delta of -2. With continuous scrolling the
	 * settle runnable is posted 250 ms later, once per drag.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		getParent().requestDisallowInterceptTouchEvent(true);
		
		if (continuousScroll) {
			if (touchDownReceived) {
				if (!selectionPending) {
					selectionPending = true;
				 }
				postDelayed(mSettleRunnable, 250);
			}
		} else if (selectionPending) {
			selectionPending = false;
		}
		scrollChildren((int) distanceX * -1);
		touchDownReceived = false;
		return true;
	}

	/**
	 * Every event goes to the GestureDetector; on up or cancel it settles only if mScroller has
	 * finished, so a running fling is left alone.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean onTouchEvent = mGesture.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP)
			settleIfIdle();
		else if (action == MotionEvent.ACTION_CANCEL)
			settleIfIdle();
		return onTouchEvent;
	} 

	/**
	 * Saves the specs for attachAndMeasure, which measures children while scrolling and laying
	 * out.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMeasuredWidthSpec = widthMeasureSpec;
		mMeasuredHeightSpec = heightMeasureSpec;
	}

	/**
	 * Removes all children and clears the selection; canRecycle false makes later obtainChildView
	 * calls check mRecycler.
	 */
	private void resetAdapterState() {
		canRecycle = false;
		removeAllViewsInLayout();
		selectPosition(INVALID_POSITION);
		invalidate(); 
	}

	/**
	 * Unregisters from the old adapter before swapping, takes a fresh item count and selects
	 * position 0 when there are items; requestLayout makes onLayout build the children.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataObserver);
			resetAdapterState();
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			previousItemCount = itemCount;
			itemCount = mAdapter.getCount();
			dataObserver = new AdapterDataObserver(this);
			mAdapter.registerDataSetObserver(dataObserver);
			selectPosition(itemCount > 0 ? 0 : INVALID_POSITION);
		} else {
			itemCount = 0;
			resetAdapterState();
		}
		selectPosition(itemCount > 0 ? 0 : INVALID_POSITION);
		requestLayout();
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		enabled = enable;
	}

	/**
	 * Changes the selection and its view state without notifying listeners.
	 */
	final void selectPosition(int position) {
		selectedPosition = position;
		refreshSelectedChild();
	}

	/**
	 * While the selected child is off centre it scrolls by the gap, e.g. centre 540 and child
	 * centre 600 give scrollBy(-60); only a call that finds a distance of 0 delivers a pending
	 * selection. With fling disabled, a centred selection that differs from lastNotifiedPosition
	 * is delivered even if nothing set selectionPending.
	 */
	final void settle() {
		// Scroll the selected child to the center, or deliver a pending selection
		View closeChild;
		boolean onTargetItem;
		int centerOfGallery;
		int distance;
		
		if (getChildCount() == 0 || selectedChild == null) {
			// Nothing to do if we have no children or no selection
			return;
		}
		
		centerOfGallery = getGalleryCenter();
		closeChild = selectedChild;
		distance = centerOfGallery - centerOf(closeChild);

		if (distance != 0) {
			mScroller.scrollBy(distance);
		} else {
			onTargetItem = selectedPosition == lastNotifiedPosition;
			if (flingDisabled && !onTargetItem && itemCount != selectedPosition) {
				selectionPending = true;
			}
			if (selectionPending) {
				selectionPending = false;
				notifySelectionChanged();
			}
		}
	}
 
	public void setSelection(int position) {
		// intentionally empty
	}

	// Overridden so that AdapterDataObserver can save and restore the state.
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

}
