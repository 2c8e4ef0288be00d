/*
 * Opens the customer details screen for one CRM record when its view is clicked during a call,
 * passing the record's cid as the "cid" extra. Each instance is bound to the single record it was
 * built with, so one is needed per row.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.CRMItem;

final class CrmCustomerClickListener implements View.OnClickListener {
    final InCallActivity activity;
    final CRMItem item;

    CrmCustomerClickListener(InCallActivity inCallActivity, CRMItem cRMItem) {
        this.activity = inCallActivity;
        this.item = cRMItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, CustomerInfoDetailsActivity.class);
        intent.putExtra("cid", this.item.cid);
        this.activity.startActivity(intent);
    }
}
