/*
 * Click handler for a customer row in the combined search list that maps the list position to a
 * customer cursor row and opens CustomerInfoDetailsActivity with that customer's cid.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.ui.CustomerInfoDetailsActivity;
import com.obvaren.emicall.utils.Logger;

final class SearchCustomerClickListener implements View.OnClickListener {
    final CustomerCircleSearchAdapter adapter;
    final int position;

    SearchCustomerClickListener(CustomerCircleSearchAdapter customerCircleSearchAdapter, int i) {
        this.adapter = customerCircleSearchAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View v) {
        // Record rows come first in the list, so their count is subtracted: with 3 records, list
        // position 4 maps to customer row 1; with no record cursor the offset is 0.
        int mCountOfCustomer 
            = this.adapter.searchDetailsCursor != null ? this.adapter.searchDetailsCursor.getCount() : 0;
        if (this.adapter.customerInfoCursor.moveToPosition(this.position - mCountOfCustomer)) {
            Intent intent = new Intent(this.adapter.context, CustomerInfoDetailsActivity.class);
            int customerID = this.adapter.customerInfoCursor.getInt(this.adapter.customerInfoCursor.getColumnIndex("cid"));
            Logger.info("CustomerCircleSearchAdapter", "customerID:" + customerID);
            intent.putExtra("cid", customerID);
            this.adapter.context.startActivity(intent);
        }
    }
}
