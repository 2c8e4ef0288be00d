/*
 * Receives the history list for one position of the check-in query screen. On success it caches
 * the list under that position and asks the activity to show it. On failure it shows the message
 * and clears the list. Both paths close the shared progress dialog, and both skip all work once
 * the activity is destroyed.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.ProgressDialogHelper;
import com.obvaren.emicall.utils.ToastUtils;

import java.util.List;

final class ItemListCallback implements Callback {
    final AttendanceCheckInQueryActivity activity;
    final int position;

    ItemListCallback(AttendanceCheckInQueryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onSuccess(Object result) {
        List list = (List) result;
        if (!this.activity.isDestroyed) {
            ProgressDialogHelper.dismissProgress();
            // The list is cached before loadHistory runs, so that call can read the entry for this
            // position from historyCache.
            this.activity.historyCache.put(this.position, list);
            this.activity.loadHistory(this.position);
        }
    }

    @Override
    public final void onFailture(Integer code, String message) {
        if (!this.activity.isDestroyed) {
            ProgressDialogHelper.dismissProgress();
            ToastUtils.showToast(this.activity.getApplicationContext(), message);
            // clearList is a static method on the activity that takes the activity as an argument,
            // instead of an instance call.
            AttendanceCheckInQueryActivity.clearList(this.activity);
        }
    }
}
