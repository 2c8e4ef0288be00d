/*
 * Receives the call log list requested by TeleMarketCallLogActivity, closes its progress dialog
 * and hands a non-empty result to the activity's adapter. A destroyed activity is left alone, and
 * a failure only closes the dialog.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import com.obvaren.emicall.models.Callback;

import java.util.List;

final class CallLogCallback implements Callback {
    final TeleMarketCallLogActivity activity;

    CallLogCallback(TeleMarketCallLogActivity teleMarketCallLogActivity) {
        activity = teleMarketCallLogActivity;
    }

    @Override
    public final void onFailture(Integer code, String msg) {
        if (activity.isDestroyed)
            return;
        activity.dismissProgressDialog();
    }

    @Override
    public final void onSuccess(Object t) {
        List callLogs = (List) t;
        if (activity.isDestroyed)
            return;
        activity.dismissProgressDialog();
        // A null or empty result keeps the current list and adapter contents, so the list view's
        // empty view covers the no-data case.
        if (callLogs == null || callLogs.isEmpty())
            return;
        activity.callLogs = callLogs;
        activity.adapter.setLogs(this.activity.callLogs);
    }

}
