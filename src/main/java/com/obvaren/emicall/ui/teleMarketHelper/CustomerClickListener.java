/*
 * Places a phone call to a customer tapped in the telemarketing list, but only while the
 * activity's callState is 0. The customer is stored as the activity's current customer first, so
 * later result handling refers to it.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.text.TextUtils;

import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.ui.adapters.TeleMarketAdapter;
import com.obvaren.emicall.utils.CallUtils;

final class CustomerClickListener implements TeleMarketAdapter.TeleCallListener {
    final TeleMarketActivity activity;

    CustomerClickListener(TeleMarketActivity teleMarketActivity) {
        activity = teleMarketActivity;
    }

    @Override
    public final void onTeleCallClick(TeleCustomerItem teleCustomerItem) {
        if (activity.callState != 0)
            return;
        activity.currentCustomer = teleCustomerItem;
        // The customer is stored before this check, so a customer without a mobile number still
        // becomes current even though no call is placed.
        if (activity.currentCustomer == null || TextUtils.isEmpty(activity.currentCustomer.cm_mobile))
            return;
        CallUtils.callNumber(activity, activity.currentCustomer.cm_mobile, activity.getClass().getName());
    }
}
