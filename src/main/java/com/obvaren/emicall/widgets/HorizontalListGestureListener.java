/*
 * Turns gestures detected on a horizontal list view into scrolling and item events. Down and fling
 * are handed back to the view. A scroll adds to the view's scroll position and asks for a new
 * layout, which applies the offset. Taps and long presses are matched to a child by screen
 * position and reported with the adapter position of that child.
 */
package com.obvaren.emicall.widgets;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HorizontalListView listView;

    HorizontalListGestureListener(final HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return this.listView.handleDown();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return this.listView.handleFling(velocityX);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                  float distanceY) {
        synchronized (this.listView) {
            // GestureDetector reports distanceX as the previous minus the current x, so dragging
            // the finger left gives a positive value and raises the scroll position.
            this.listView.scrollPosition += (int) distanceX;
        }
        this.listView.requestLayout();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Children are checked from the leftmost shown one, and the first whose hit area contains
        // the tap wins. Its adapter position is leftViewIndex + 1 + i: with leftViewIndex 4, the
        // third child (i 2) is item 7.
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            View child = this.listView.getChildAt(i);
            if (isEventInView(e, child)) {
                if (this.listView.onItemClickListener != null) {
                    this.listView.onItemClickListener.onItemClick(this.listView, child,
                            this.listView.leftViewIndex + 1 + i,
                            this.listView.adapter.getItemId(this.listView.leftViewIndex + 1 + i));
                }
                // A tap fires both the click and the selection listener, each only if it is set.
                if (this.listView.onItemSelectedListener != null) {
                    this.listView.onItemSelectedListener.onItemSelected(this.listView, child,
                            this.listView.leftViewIndex + 1 + i,
                            this.listView.adapter.getItemId(this.listView.leftViewIndex + 1 + i));
                }
                break;
            }
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // A long press reaches only the long-click listener and uses the same position rule as a
        // tap.
        int childCount = this.listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.listView.getChildAt(i);
            if (isEventInView(e, child)) {
                if (this.listView.onItemLongClickListener != null) {
                    this.listView.onItemLongClickListener.onItemLongClick(this.listView, child,
                            this.listView.leftViewIndex + 1 + i,
                            this.listView.adapter.getItemId(i + (this.listView.leftViewIndex + 1)));
                }
                break;
            }
        }
    }

    // Hit test against the child's on-screen bounds, shifted 10px left and narrowed by 20px
    private static boolean isEventInView(MotionEvent e, View child) {
        Rect rect = new Rect();
        int[] array = new int[2];
        child.getLocationOnScreen(array);
        rect.set(array[0] - 10, array[1], array[0] - 10 + child.getWidth() - 10,
                array[1] + child.getHeight());
        return rect.contains((int) e.getRawX(), (int) e.getRawY());
    }

}
