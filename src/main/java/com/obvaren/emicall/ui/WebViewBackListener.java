/*
 * Routes a click on the bound view to the web view activity's onBackPressed, so it behaves like
 * the system back key.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class WebViewBackListener implements android.view.View.OnClickListener {
    final WebViewActivity activity;

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }

    WebViewBackListener(WebViewActivity webviewactivity) {
        super();
        activity = webviewactivity;
    }
}
