/*
 * Handles a click on an Excel table tip in the chat list. In one case it marks the tip as in
 * progress and asks MessageAdapter to resend the table data; otherwise it opens ExcelActivity for
 * that table. Opening ExcelActivity casts the adapter's context to MessageActivity, so this
 * listener needs an adapter built with that activity, and the result returns to it under request
 * code 13.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.excel.ExcelActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.utils.Logger;

final class ExcelTableClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final MessageAdapter.ExcelTipViewHolder holder;
    final int position;
    final String tableId;
    final String tableName;

    ExcelTableClickListener(MessageAdapter adapter, MessageAdapter.ExcelTipViewHolder holder, int position, String tableId, String tableName) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.tableId = tableId;
        this.tableName = tableName;
    }

    @Override
    public final void onClick(View view) {

        // The resend runs only when the holder is flagged failed and position is exactly 5. A
        // failed tip at any other position still opens the table.
        if (this.holder.failed && position == 5) {
            Logger.info("MessageAdapter", "tips resend excel data");
            this.holder.contentText.setText(this.adapter.context.getResources().getString(R.string.receipt_is_going_on));
            // The tip text turns red before the resend request is made.
            this.holder.contentText.setTextColor(Color.parseColor("#FF0000"));
            this.adapter.resendExcelMessage(this.tableId);
        } else {
            Intent intent = new Intent(this.adapter.context, ExcelActivity.class);
            intent.putExtra("tableId", this.tableId);
            intent.putExtra("tableName", this.tableName);
            ((MessageActivity) this.adapter.context).startActivityForResult(intent, 13);
        }
    }
}
