/*
 * Ends a scroll on the vertical pager by resetting its scroll state and then refreshing its pages,
 * in that order.
 */
package com.obvaren.emicall.ui;

final class ViewPagerSettleRunnable implements Runnable {
    final VerticalViewPager pager;

    @Override
    public final void run() {
        pager.resetScrollState();
        pager.refreshPages();
    }

    ViewPagerSettleRunnable(VerticalViewPager verticalviewpager) {
        pager = verticalviewpager;
    }
}
