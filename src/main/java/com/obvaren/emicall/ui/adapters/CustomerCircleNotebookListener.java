/*
 * Click handler for one customer row that copies the row's cm_name and cid into the adapter's
 * customerName and customerID fields at click time, then passes them to the list listener, in that
 * order.
 */
package com.obvaren.emicall.ui.adapters;

import android.database.Cursor;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

/**
 * Works like the customer click listener, but reports the name and id through onNoteClick.
 */
final class CustomerCircleNotebookListener implements View.OnClickListener {
    final CustomerCircleAdapter adapter;
    final Cursor cursor;
    final int position;

    CustomerCircleNotebookListener(CustomerCircleAdapter customerCircleAdapter, Cursor cursor, int i) {
        this.adapter = customerCircleAdapter;
        this.cursor = cursor;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("CustomerCircleAdapter", "btn_customer_circle_notebook");
        // The cursor is shared across rows, so it is moved back to this row first; a failed move
        // skips the callback.
        if (this.cursor.moveToPosition(this.position)) {
            this.adapter.customerName = this.cursor.getString(this.cursor.getColumnIndex("cm_name"));
            this.adapter.customerID = this.cursor.getInt(this.cursor.getColumnIndex("cid"));
            this.adapter.mListViewListener.onNoteClick(this.adapter.customerName, this.adapter.customerID);
        }
    }
}
