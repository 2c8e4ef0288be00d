/*
 * Shows each page title the web view reports in the activity's titleView; received icons get only
 * the default handling.
 */
package com.obvaren.emicall.ui;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    @Override
    public final void onReceivedIcon(WebView webview, Bitmap bitmap) {
        super.onReceivedIcon(webview, bitmap);
    }

    @Override
    public final void onReceivedTitle(WebView webview, String s) {
        super.onReceivedTitle(webview, s);
        // titleView must exist before pages load, since each new title is written to it directly.
        activity.titleView.setText(s);
    }

    WebViewChromeClient(WebViewActivity webviewactivity) {
        super();
        activity = webviewactivity;
    }
}
