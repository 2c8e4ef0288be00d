/*
 * Turns two broadcast actions into messages for the modify screen's handler. "check_in_modify_set"
 * becomes message 7 carrying the "set" extra, and "check_in_edit" becomes message 8 carrying the
 * "set" and "untouch" extras as a two-element array. Any other action is only logged.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvaren.emicall.utils.Logger;

final class CheckInModifyReceiver extends BroadcastReceiver {
    final CheckInModifyActivity activity;

    CheckInModifyReceiver(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Logger.info("CheckInModifyActivity", "onReceive()..., action:" + action);
        // The two checks are separate ifs, but one action string can match only one of them.
        if (action.equals("check_in_modify_set")) {
            final String mode = intent.getStringExtra("set");
            final Message msg = new Message();
            msg.what = 7;
            msg.obj = mode;
            activity.uiHandler.sendMessage(msg);
        }
        if (action.equals("check_in_edit")) {
            final String mode = intent.getStringExtra("set");
            final String untouch = intent.getStringExtra("untouch");
            Logger.info("CheckInModifyActivity", "ACTION_CHECK_IN_EDIT:" + mode);
            final Message msg = new Message();
            msg.what = 8;
            final String[] infos = {mode, untouch};
            msg.obj = infos;
            activity.uiHandler.sendMessage(msg);
        }
    }
}
