/*
 * Carries out a confirmed clear: the dialog closes, the log selected by the activity's clearType
 * is cleared, messages are reinitialized, and a load_localcontact broadcast goes out so listeners
 * reload.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.db.DBHelper;

final class ClearLogConfirmListener implements View.OnClickListener {
    final ClearLogActivity activity;

    ClearLogConfirmListener(ClearLogActivity clearLogActivity) {
        activity = clearLogActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDialog.dismiss();
        DBHelper dbhelper = DBHelper.getInstance();
        dbhelper.clearLog(activity.clearType);
        // The initiate_messages preference is set to true before initMessages2 runs.
        activity.clearHelper.put("initiate_messages", true);
        DBHelper.getInstance().initMessages2(activity, true);
        Intent intent = new Intent("load_localcontact");
        activity.sendBroadcast(intent);
    }
}
