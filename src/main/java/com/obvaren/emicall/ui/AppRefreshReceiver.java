/*
 * Refreshes an AppFragment's account display when one of five broadcast actions arrives; the
 * receiver keeps the fragment it was built with and calls its refreshAccount for each of those
 * actions.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.utils.Logger;

final class AppRefreshReceiver extends BroadcastReceiver {
    final AppFragment fragment;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The exit_application action is skipped here, and any action not listed below falls
        // through with no effect.
        if(!action.equals("exit_application"))
        {
            if(action.equals("download_image_finish"))
                fragment.refreshAccount();
            else
            if(action.equals("download_finish"))
                fragment.refreshAccount();
            else
            if(action.equals("check_show_change"))
                fragment.refreshAccount();
            else
            if(action.equals("callcenter_show_change"))
                fragment.refreshAccount();
            else
            if(action.equals("customer_circle_permission_change"))
            {
                // Only the circle permission change is logged before the refresh.
                Logger.info("AppFragment", "CUSTOMER_CIRCLE_PERMISSION_CHANGE");
                fragment.refreshAccount();
            }
        }
    }

    AppRefreshReceiver(AppFragment appfragment) {
        super();
        fragment = appfragment;
    }
}
