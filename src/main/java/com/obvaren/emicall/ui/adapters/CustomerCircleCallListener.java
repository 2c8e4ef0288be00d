/*
 * Click handler for one customer row that reads the row's cm_mobile value at click time, stores it
 * on the adapter and reports it.
 */
package com.obvaren.emicall.ui.adapters;

import android.database.Cursor;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

/**
 * Starts a call: it reads the mobile number from the cursor row and hands it to onItemClick.
 */
final class CustomerCircleCallListener implements View.OnClickListener {
    final CustomerCircleAdapter adapter;
    final Cursor cursor;
    final int position;

    CustomerCircleCallListener(CustomerCircleAdapter customerCircleAdapter, Cursor cursor, int i) {
        this.adapter = customerCircleAdapter;
        this.cursor = cursor;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        Logger.info("CustomerCircleAdapter", "btn_customer_circle_call");
        // The cursor is shared by every row, so it is repositioned first; an out-of-range position
        // reports nothing.
        if (this.cursor.moveToPosition(this.position)) {
            this.adapter.customerMobile = this.cursor.getString(this.cursor.getColumnIndex("cm_mobile"));
            this.adapter.mListViewListener.onItemClick(this.adapter.customerMobile);
        }
    }
}
