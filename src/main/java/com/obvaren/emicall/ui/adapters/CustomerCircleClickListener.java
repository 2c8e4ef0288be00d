/*
 * Click handler for one customer row that, at click time, copies the row's cm_name and cid into
 * the adapter's fields and reports both through onCallClick.
 */
package com.obvaren.emicall.ui.adapters;

import android.database.Cursor;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class CustomerCircleClickListener implements View.OnClickListener {
    final CustomerCircleAdapter adapter;
    final Cursor cursor;
    final int position;

    CustomerCircleClickListener(CustomerCircleAdapter customerCircleAdapter, Cursor cursor, int i) {
        this.adapter = customerCircleAdapter;
        this.cursor = cursor;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("CustomerCircleAdapter", "ll_customer_circle!");
        // Repositions the shared cursor at click time; if the row is gone, moveToPosition fails
        // and no callback fires.
        if (this.cursor.moveToPosition(this.position)) {
            this.adapter.customerName = this.cursor.getString(this.cursor.getColumnIndex("cm_name"));
            this.adapter.customerID = this.cursor.getInt(this.cursor.getColumnIndex("cid"));
            this.adapter.mListViewListener.onCallClick(this.adapter.customerName, this.adapter.customerID);
        }
    }
}
