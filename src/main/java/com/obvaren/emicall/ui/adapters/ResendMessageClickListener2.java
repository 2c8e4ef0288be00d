/*
 * Resends a location message from a GPS row. If any of the three fields is null, the click does
 * nothing. Otherwise it first updates the stored message by its id through
 * DBHelper.updateTypeById. It then calls MessageAdapter.resendMessage2 with the current user name,
 * the send id, an empty string, the to and from numbers, the three fields and the content.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;

final class ResendMessageClickListener2 implements View.OnClickListener {
    final String content;
    final String[] fields;
    final String fromNumber;
    final MessageAdapter.GpsHolder holder;
    final long messageId;
    final String sendId;
    final String toNumber;
    final MessageAdapter adapter;

    ResendMessageClickListener2(MessageAdapter messageAdapter, String[] strArr, long j, String str, String str2, String str3, String str4, MessageAdapter.GpsHolder gpsHolder) {
        this.adapter = messageAdapter;
        this.fields = strArr;
        this.messageId = j;
        this.sendId = str;
        this.toNumber = str2;
        this.fromNumber = str3;
        this.content = str4;
        this.holder = gpsHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The locals are named out of index order, but resendMessage2 still receives fields[0],
        // fields[1] and fields[2] in that order.
        String str = this.fields[1];
        String str2 = this.fields[0];
        String str3 = this.fields[2];
        if (str == null || str2 == null || str3 == null) {
            return;
        }
        // The getInstance result is discarded because updateTypeById is static. The id is passed
        // as decimal text, so 42 becomes "42".
        DBHelper.getInstance();
        DBHelper.updateTypeById(new StringBuilder().append(this.messageId).toString());
        // The database update above runs before this call.
        this.adapter.resendMessage2(WebUrlManager.getInstance().getUserName(), this.sendId, "", this.toNumber, this.fromNumber, str2, str, str3, this.content);
        // The content text stops taking layout space once a resend starts.
        this.holder.contentText.setVisibility(View.GONE);
    }
}
