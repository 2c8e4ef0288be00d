/*
 * Passes the message id and reply type to MessageAdapter.startReceiptsMembersActivty on click, so
 * the adapter decides how the list of receipt members is shown.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

final class ReceiptsMembersClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final String messageId;
    final String replyType;

    ReceiptsMembersClickListener(MessageAdapter adapter, String messageId, String replyType) {
        this.adapter = adapter;
        this.messageId = messageId;
        this.replyType = replyType;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.startReceiptsMembersActivty(this.messageId, this.replyType);
    }
}
