/*
 * Opens TeleCustomerDetailActivity for a tapped row. It converts the adapter's Cursor at that
 * position into a customer and passes it as a serializable extra under "intent_tele_customer".
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class CustomerItemClickListener implements AdapterView.OnItemClickListener {
    final TeleMarketActivity activity;

    CustomerItemClickListener(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(activity, TeleCustomerDetailActivity.class);
        Bundle bundle = new Bundle();
        // The adapter item must be a Cursor for this cast, and the extra key must match the one
        // the detail screen reads.
        bundle.putSerializable("intent_tele_customer", TeleMarketActivity.cursorToCustomer((Cursor) activity.adapter.getItem(position)));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
