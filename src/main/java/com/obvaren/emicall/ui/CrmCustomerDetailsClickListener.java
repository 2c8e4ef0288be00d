/*
 * Launches the customer details screen from the in-call activity for the CRM record given at
 * construction, sending its cid under the "cid" key. It does the same as the other CRM click
 * listener, so a change to the extra or the target belongs in both.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.CRMItem;

final class CrmCustomerDetailsClickListener implements View.OnClickListener {
    final InCallActivity activity;
    final CRMItem item;

    CrmCustomerDetailsClickListener(InCallActivity inCallActivity, CRMItem cRMItem) {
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
