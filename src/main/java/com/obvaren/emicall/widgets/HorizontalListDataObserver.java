/*
 * Connects a horizontal list view's adapter to its layout: a data change flags the view for
 * rebuild, an invalidation resets it, and both then trigger a redraw and a new layout pass.
 */
package com.obvaren.emicall.widgets;

import android.database.DataSetObserver;

final class HorizontalListDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListDataObserver(final HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override
    public final void onChanged() {
        // The flag is set under the view's lock, the same one the gesture listener holds when it
        // changes the scroll position.
        synchronized (this.listView) {
            this.listView.mDataChanged = true;
        }
        this.listView.invalidate();
        this.listView.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        this.listView.reset();
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}
