/*
 * Copies the footer view's height into the list's footerHeight field once a layout pass has run,
 * when getHeight returns the laid-out size rather than zero.
 */
package com.obvaren.emicall.view;

import android.view.ViewTreeObserver;

final class PagerListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    PagerListViewLayoutListener(PagerListView pagerListView1) {
        pagerListView = pagerListView1;
    }

    final PagerListView pagerListView;

    @Override
    public final void onGlobalLayout() {
        // 布局完成后记录高度，并只监听一次
        pagerListView.footerHeight = pagerListView.footerView.getHeight();
        pagerListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
