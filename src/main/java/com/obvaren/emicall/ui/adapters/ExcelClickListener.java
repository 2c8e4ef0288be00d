/*
 * On a click, opens ExcelActivity for one table, then reports a receipt for the message that
 * carried it. The table id and name go into the "tableId" and "tableName" extras. The sender,
 * receiver, message id and status are passed unchanged to MessageAdapter.manualSendReceipt. The
 * adapter's context must be a MessageActivity, because it is cast to that type to start the
 * activity for a result.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.ui.excel.ExcelActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;

final class ExcelClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final String msgId;
    final String receiver;
    final String sender;
    final int status;
    final String tableId;
    final String tableName;

    ExcelClickListener(MessageAdapter messageAdapter, String str, String str2, String str3, String str4, String str5, int i) {
        this.adapter = messageAdapter;
        this.tableId = str;
        this.tableName = str2;
        this.sender = str3;
        this.receiver = str4;
        this.msgId = str5;
        this.status = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.context, (Class<?>) ExcelActivity.class);
        intent.putExtra("tableId", this.tableId);
        intent.putExtra("tableName", this.tableName);
        ((MessageActivity) this.adapter.context).startActivityForResult(intent, 13);
        // This runs right after the launch, not when a result comes back, so the receipt call
        // happens whether or not the table screen returns anything.
        this.adapter.manualSendReceipt(this.sender, this.receiver, this.msgId, this.status);
    }
}
