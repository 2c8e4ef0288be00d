/*
 * Chooses the label of the check-in records button from a Boolean the server returns and the
 * current user's admin status. Restricted users and admins see "statistics" and everyone else sees
 * "records". On failure the label depends only on admin status, and the message is shown as a
 * toast.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.Callback;

final class ButtonTextCallback implements Callback {
    final AttendanceCardCheckActivity activity;

    ButtonTextCallback(AttendanceCardCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is stored on the activity as recordsRestricted, so later code there can read
        // the same flag.
        this.activity.recordsRestricted = ((Boolean) result);
        // The return skips the "records" label, so the restricted or admin case keeps
        // "statistics".
        if ((this.activity.recordsRestricted) || (WebUrlManager.getInstance().isAdmin())) {
            this.activity.checkInRecordsButton.setText(R.string.statistics);
            return;
        }
        this.activity.checkInRecordsButton.setText(R.string.records);
    }

    @Override
    public final void onFailture(Integer code, String message) {
        // The toast uses the application context held by the activity, not the activity itself.
        Toast.makeText(this.activity.app, message.toString(), Toast.LENGTH_SHORT).show();
        if (WebUrlManager.getInstance().isAdmin()) {
            this.activity.checkInRecordsButton.setText(R.string.statistics);
        } else {
            this.activity.checkInRecordsButton.setText(R.string.records);
        }
    }
}
