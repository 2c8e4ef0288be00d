/*
 * Reacts to splash-screen broadcasts: an account status change rechecks the account, and a web
 * group contact load may open the contact picker. Every action is logged.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.utils.Logger;

final class SplashStatusReceiver extends BroadcastReceiver {
    final SplashActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("SplashActivity", (new StringBuilder("On received Action:")).append(action).toString());
        // The picker opens only for a share intent while SIP is active, a profile is set and the
        // web contacts have finished loading; otherwise the broadcast has no effect.
        if(action.equals("com.service.ACCOUNT_STATUS_CHANGED"))
        {
            Logger.info("SplashActivity", "On received SIP_REG_CHANGE");
            SplashActivity.checkAccountStatus(activity);
        }
        else
        if((action.equals("load_web_group_contact") && activity.app.isSipActive() && WebUrlManager.getInstance().getProfile() != null && activity.isShareIntent) && WebContactInfo.getInstance().getLoadFinished())
            activity.openContactPicker();
    }

    SplashStatusReceiver(SplashActivity splashactivity) {
        super();
        activity = splashactivity;
    }
}
