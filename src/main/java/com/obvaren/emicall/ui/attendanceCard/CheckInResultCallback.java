/*
 * Handles the server's response to a sign-in request. On success it replaces the loading dialog
 * with a result dialog that closes itself after three seconds, records the sign-in in preferences
 * and refreshes the check-in status. If the server marks the sign-in with status "1", the sign-in
 * labels turn red. On failure it shows a toast that depends on the error code, as long as the
 * activity is still alive.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceSign;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.widgets.SignInOutDialog;

final class CheckInResultCallback implements Callback {
    final AttendanceCardCheckActivity activity;

    CheckInResultCallback(AttendanceCardCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        final AttendanceSign sign = (AttendanceSign) result;
        if (!this.activity.isDestroyed) {
            this.activity.loadingDialog.dismiss();
            final SignInOutDialog signDialog = new SignInOutDialog(this.activity);
            signDialog.show();
            // Argument 0 picks the sign-in form of the result dialog; the sign-out callback passes
            // 1.
            signDialog.showSignResult(0);
            // sign.time must be a numeric string, or parseLong throws before the dialog gets its
            // time text.
            signDialog.setTipTime(AttendanceCardCheckActivity.formatTime(Long.valueOf(Long.parseLong(sign.time))));
            // Without a timer handler the dialog is still shown but never closed automatically.
            if (this.activity.timerHandler != null) {
                this.activity.timerHandler.postDelayed(new CheckInDismissTask(this, signDialog), 3000L);
            }

            // The count "1" and the adjusted time record that today's sign-in is done, which
            // matches what AttendanceHistoryCallback stores for a finished sign-in.
            long now = System.currentTimeMillis() - JsonOperations.getTimeDiff(this.activity);
            this.activity.preferences.putString("current_date", String.valueOf(now));
            this.activity.preferences.putString("attendance_check_count", "1");
            this.activity.refreshCheckInStatus();
            if (sign.sign_status.equals("1")) {
                this.activity.signedInText.setTextColor(this.activity.getResources().getColor(R.color.red));
                this.activity.signInTimeText.setTextColor(this.activity.getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    public final void onFailture(Integer code, String message) {
        if (!this.activity.isDestroyed) {
            // Error code 3 gets the randkey_error string resource; every other code shows the
            // server's own message.
            if (code.intValue() == 3) {
                Toast.makeText(this.activity, this.activity.getResources().getText(R.string.randkey_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
            }
            this.activity.loadingDialog.dismiss();
        }
    }
}
