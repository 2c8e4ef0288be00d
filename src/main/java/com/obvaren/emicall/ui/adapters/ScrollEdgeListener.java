/*
 * Tracks whether a chat list is scrolled to its top or bottom edge. onScroll sets both flags from
 * the visible range on each callback, and onScrollStateChanged resets them to false once scrolling
 * goes idle. The touch-scroll and fling branches take no action.
 */
package com.obvaren.emicall.ui.adapters;

import android.widget.AbsListView;

/**
 * 聊天界面滑动
 */
final class ScrollEdgeListener
        implements AbsListView.OnScrollListener {
    final MessageAdapter adapter;
    private boolean atBottom;
    private boolean atTop;

    ScrollEdgeListener(MessageAdapter adapter) {
        this.adapter = adapter;
        atBottom = false;
        atTop = false;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL: {
                if ((!atBottom) && (atTop)) {
                    ;
                }
                break;
            }
            case SCROLL_STATE_FLING: {
                if ((!atBottom) && (atTop)) {
                    ;
                }
                break;
            }
            default:
                break;
        }


        // An idle state clears each flag that was set, so a fresh scroll has to report the edge
        // again through onScroll.
        if ((atBottom) && (scrollState == SCROLL_STATE_IDLE)) {
            atBottom = false;
        }
        if ((atTop) && (scrollState == SCROLL_STATE_IDLE)) {
            atTop = false;
        }

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items, first visible 15 and 5 visible, 15 + 5 = 20, so the list is at the
        // bottom. An empty list never counts as bottom.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
            atBottom = true;
        } else {
            atBottom = false;
        }
        // A first visible index of 0 marks the top, with no check on the total count.
        if (firstVisibleItem == 0) {
            atTop = true;
        } else {
            atTop = false;
        }
    }
}
