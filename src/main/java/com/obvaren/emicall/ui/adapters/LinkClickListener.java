/*
 * Forwards each click to MessageAdapter.startWebActivity with the secure flag, URL, URL array and
 * id captured at construction, leaving it to the adapter to decide how the link opens.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final long id;
    final boolean secure;
    final String url;
    final String[] urls;

    LinkClickListener(MessageAdapter messageAdapter, boolean z, String str, String[] strArr, long j) {
        this.adapter = messageAdapter;
        this.secure = z;
        this.url = str;
        this.urls = strArr;
        this.id = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.startWebActivity(this.secure, this.url, this.urls, this.id);
    }
}
