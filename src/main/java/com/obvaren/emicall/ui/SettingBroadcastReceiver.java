/*
 * Routes broadcasts to SettingFragment by action: exit shows a progress dialog, image, download
 * and call-center changes refresh the account view, and the customer-circle change asks the app
 * for its show type.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.utils.Logger;

final class SettingBroadcastReceiver extends BroadcastReceiver {
    final SettingFragment fragment;

    SettingBroadcastReceiver(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions not matched by any branch are ignored.
        if (action.equals("exit_application")) {
            // The exit itself is not done here; SettingRefreshTask in this package calls the UI
            // manager's exit.
            fragment.showProgressDialog();
        } else if (action.equals("download_image_finish")) {
            fragment.refreshAccount();
        } else if (action.equals("download_finish")) {
            fragment.refreshAccount();
        } else if (action.equals("check_show_change")) {
            if (fragment.app.getCheckinShowType() == 1) {
            }
        } else if (action.equals("callcenter_show_change")) {
            fragment.refreshAccount();
        } else if(action.equals("customer_circle_permission_change")){
            Logger.info("SettingFragment", "CUSTOMER_CIRCLE_PERMISSION_CHANGE");
            fragment.app.getCustomerCircleShowType();
        }
    }
}
