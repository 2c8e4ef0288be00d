/*
 * Scroll listener that flags the adapter during a fling so that getView skips thumbnail loading,
 * and clears the flag on idle or touch scrolling. Every state change re-renders the list, so rows
 * drawn during a fling get their thumbnails once scrolling settles.
 */
package com.obvaren.emicall.filemanager;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ScrollStateListener implements OnScrollListener {
	final FileManagerActivity activity;
	ScrollStateListener(FileManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			activity.browser.getAdapter().setSelectionMode(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			activity.browser.getAdapter().setSelectionMode(false);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			activity.browser.getAdapter().setSelectionMode(true);
			break;
		}
		activity.browser.getAdapter().notifyDataSetChanged();
	}
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
}
