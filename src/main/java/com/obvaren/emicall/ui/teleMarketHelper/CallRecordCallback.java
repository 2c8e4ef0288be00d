/*
 * Fills the statistics views of TeleMarketSettingActivity from the record that loadCallRecords
 * requests: the outgoing call count, and the total outgoing time run through formatDuration. On
 * failure both views go back to the placeholders initViews shows before the request. A destroyed
 * activity is never touched.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.text.TextUtils;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketCallRecord;

final class CallRecordCallback implements Callback {
    final TeleMarketSettingActivity activity;

    CallRecordCallback(TeleMarketSettingActivity teleMarketSettingActivity) {
        activity = teleMarketSettingActivity;
    }

    @Override
    public final void onFailture(Integer code, String msg) {
        if (activity.isDestroyed)
            return;
        activity.conclusionCountView.setText("-");
        activity.conclusionTimeView.setText(activity.formatDuration(0));
    }

    @Override
    public final void onSuccess(Object t) {
        TeleMarketCallRecord callRecord = (TeleMarketCallRecord) t;
        // A null record keeps whatever the views already show, which is the placeholders on first
        // load or the previous date's figures.
        if (activity.isDestroyed || null == callRecord)
            return;

        //外呼情况
        if (!TextUtils.isEmpty(String.valueOf(callRecord.all_outcall_count))) {
            activity.conclusionCountView.setText(String.valueOf(callRecord.all_outcall_count));
        } else {
            activity.conclusionCountView.setText("-");
        }
        // outcall_time is read as seconds; for example 3725 is split by formatDuration into hour
        // 01, minute 02 and second 05.
        String strTime = activity.formatDuration(callRecord.outcall_time);
        activity.conclusionTimeView.setText(strTime);
    }

}
