/*
 * Loads more query results for the activity's sender once the list stops scrolling while showing
 * its last row.
 */
package com.obvaren.emicall.ui;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final CheckInQueryActivity activity;

    ListScrollListener(CheckInQueryActivity checkInQueryActivity) {
        activity = checkInQueryActivity;
    }

    @Override
    public final void onScroll(AbsListView abslistview, int first, int visibleItem, int total) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int state) {
        switch (state) {
            // State 0 is AbsListView's SCROLL_STATE_IDLE. readQueryResult runs only when the last
            // visible position equals count - 1, for example position 19 of 20 rows.
            case 0:
                if (abslistview.getLastVisiblePosition() == abslistview.getCount() - 1) {
                    CheckInQueryActivity.readQueryResult(activity, activity.sender);
                    return;
                }
                break;
        }
    }
}
