/*
 * Loads the next page of query results once the list stops scrolling with its last row visible.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.widget.AbsListView;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final OutsideCheckInQueryActivity activity;

	LoadMoreScrollListener(OutsideCheckInQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is checked, e.g. with 20 rows, searchForMore runs when scrolling
		// stops at last visible position 19, and a scroll that stops earlier does nothing.
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {

				activity.searchForMore(activity.account);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
