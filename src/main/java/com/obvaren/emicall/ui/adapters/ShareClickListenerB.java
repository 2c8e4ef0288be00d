/*
 * Opens a file on click by calling FileUtils.openFile2 with the adapter's context, both captured
 * strings, the adapter's mMid, this message's mid, the flag true and three empty strings.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.utils.FileUtils;

final class ShareClickListenerB implements View.OnClickListener {
    final MessageAdapter adapter;
    final String param1;
    final String param2;
    final long mid;

    ShareClickListenerB(MessageAdapter messageAdapter, String str, String str2, long j) {
        this.adapter = messageAdapter;
        this.param1 = str;
        this.param2 = str2;
        this.mid = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FileUtils.openFile2(this.adapter.context, this.param1, this.param2, this.adapter.mMid, this.mid, true, "", "", "");
    }
}
