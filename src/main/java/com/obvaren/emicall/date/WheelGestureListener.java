/*
 * Turns touch gestures into WheelView scrolling: a drag moves the wheel directly, a fling starts
 * the wheel's Scroller and its message loop, and a touch down stops a running scroll.
 */
package com.obvaren.emicall.date;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureListener.
 */
final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WheelView wheelView;

    /**
     * Constructor.
     */
    WheelGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Consumes the down event only while a scroll is running; it stops the scroller and drops
        // pending animation messages.
        if (wheelView.isScrollingPerformed) {
            wheelView.scroller.forceFinished(true);
            wheelView.clearMessages();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        wheelView.startScrolling();
        // Moving the finger down gives a negative distanceY, so it is negated to move the wheel
        // with the finger.
        wheelView.doScroll((int) -distanceY);
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float velocityX, float velocityY) {
        // The fling starts from the wheel's absolute pixel position: current item times item
        // height, plus the partial offset.
        wheelView.lastScrollY = wheelView.currentItem * wheelView.getItemHeight() + wheelView.scrollingOffset;

        int minY;
        if (wheelView.isCyclic) {
            minY = Integer.MAX_VALUE;
        } else {
            minY = wheelView.adapter.getItemsCount() * wheelView.getItemHeight();
        }

        int maxY;
        if (wheelView.isCyclic) {
            maxY = -minY;
        } else {
            maxY = 0;
        }

        // Scroller.fling takes min then max Y, so a cyclic wheel may run from -Integer.MAX_VALUE
        // to Integer.MAX_VALUE, while a non-cyclic one stays between 0 and item count times item
        // height.
        wheelView.scroller.fling(0, wheelView.lastScrollY, 0, (int) -velocityY / 2, 0, 0, maxY, minY);

        wheelView.setNextMessage();
        return true;
    }
}
