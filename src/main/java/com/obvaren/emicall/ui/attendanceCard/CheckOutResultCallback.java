/*
 * Handles the server's response to a sign-out request. On success it shows the sign-out form of
 * the result dialog, schedules that dialog to close after 3000 ms and refreshes the check-in
 * status. A sign_status of "1" turns the sign-out labels red. Unlike the sign-in path, it writes
 * nothing to preferences.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceSign;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.widgets.SignInOutDialog;

final class CheckOutResultCallback implements Callback {
    final AttendanceCardCheckActivity activity;

    CheckOutResultCallback(AttendanceCardCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        final AttendanceSign sign = (AttendanceSign) result;
        if (!this.activity.isDestroyed) {
            this.activity.loadingDialog.dismiss();
            final SignInOutDialog signDialog = new SignInOutDialog(this.activity);
            signDialog.show();
            // Argument 1 selects the sign-out form of the dialog, as opposed to 0 for sign-in.
            signDialog.showSignResult(1);
            signDialog.setTipTime(AttendanceCardCheckActivity.formatTime(Long.valueOf(Long.parseLong(sign.time))));
            // If the activity has no timer handler, the result dialog stays open until it is
            // closed another way.
            if (this.activity.timerHandler != null) {
                this.activity.timerHandler.postDelayed(new CheckOutDismissTask(this, signDialog), 3000L);
            }
            this.activity.refreshCheckInStatus();
            if (sign.sign_status.equals("1")) {
                this.activity.signedOutText.setTextColor(this.activity.getResources().getColor(R.color.red));
                this.activity.signOutTimeText.setTextColor(this.activity.getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    public final void onFailture(Integer code, String message) {
        if (!this.activity.isDestroyed) {
            this.activity.loadingDialog.dismiss();
            // Here the loading dialog is dismissed before the toast. Error code 3 shows the
            // randkey_error resource; any other code shows the server message.
            if (code.intValue() == 3) {
                Toast.makeText(this.activity, this.activity.getResources().getText(R.string.randkey_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
