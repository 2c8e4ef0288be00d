/*
 * Reacts to the account-status-changed broadcast by asking the owning RegCodeActivity to open the
 * dialer if the account is registered. Every other action is only logged.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.utils.Logger;

final class AccountStatusReceiver extends BroadcastReceiver {

    final RegCodeActivity activity;

    AccountStatusReceiver(RegCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context arg0, Intent arg1) {
        String action = arg1.getAction();
        Logger.info("RegCodeActivity", "On received Action:" + action);
        // This exact action string is the only one that triggers the registration check.
        if (action.equals("com.service.ACCOUNT_STATUS_CHANGED")) {
            Logger.info("RegCodeActivity",
                    "On received SIP_REG_CHANGE");
            activity.startDialerIfRegistered();
        }
    }
}
