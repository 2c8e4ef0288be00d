/*
 * Wraps a layout request on a horizontal list view as a Runnable, so it can be scheduled to run
 * later.
 */
package com.obvaren.emicall.widgets;

final class HorizontalListLayoutRunnable implements Runnable {
    final HorizontalListView listView;

    HorizontalListLayoutRunnable(final HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override
    public final void run() {
        this.listView.requestLayout();
    }
}
