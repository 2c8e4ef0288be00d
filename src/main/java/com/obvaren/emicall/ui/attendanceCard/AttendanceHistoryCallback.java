/*
 * Fills the attendance check screen's sign-in and sign-out rows from a list of AttendanceHistory
 * records. On success it closes the loading dialog and refreshes the rule buttons, then turns each
 * record's second-based timestamps into HH:mm text. It also sets the finished or unfinished state
 * for each row and stores the current adjusted time and a check count in the activity's
 * preferences. Late and early flags turn the matching labels red. On failure it shows a network
 * toast, as long as the activity still exists.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceHistory;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

final class AttendanceHistoryCallback implements Callback {
    final AttendanceCardCheckActivity activity;

    AttendanceHistoryCallback(AttendanceCardCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        List list = (List) result;
        // Nothing is touched once the activity reports itself destroyed, because its dialog and
        // views may no longer be usable.
        if (!this.activity.isDestroyed) {
            this.activity.loadingDialog.dismiss();
            // This runs on every successful response, even an empty one, and before the list is
            // examined.
            this.activity.updateRuleButtons();
            // A null or empty list is treated the same way: both rows are reset through
            // showSignInUnfinished and showSignOutUnfinished.
            if ((list == null) || (list.size() == 0)) {
                this.activity.showSignInUnfinished();
                this.activity.showSignOutUnfinished();
            } else {
                try {
                    // Every entry writes to the same views, so with several records the values
                    // from the last one stay on screen.
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        AttendanceHistory history = (AttendanceHistory) iterator.next();
                        Calendar startTime = Calendar.getInstance();
                        Calendar offTime = Calendar.getInstance();
                        // Server times are in seconds
                        startTime.setTimeInMillis(1000L * Long.parseLong(history.getCheckin_work_start()));
                        offTime.setTimeInMillis(1000L * Long.parseLong(history.getCheckin_work_off()));
                        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, read in
                        // the device's default time zone, so hours range over 0 to 23.
                        int startHour = startTime.get(11);
                        int startMinute = startTime.get(12);
                        int offHour = offTime.get(11);
                        int offMinute = offTime.get(12);
                        // Pad each value to two digits
                        String startHourText = String.valueOf(startHour);
                        if (startHourText.length() == 1) {
                            startHourText = "0" + String.valueOf(startHour);
                        }
                        String startMinuteText = String.valueOf(startMinute);
                        if (startMinuteText.length() == 1) {
                            startMinuteText = "0" + String.valueOf(startMinute);
                        }
                        String offHourText = String.valueOf(offHour);
                        if (offHourText.length() == 1) {
                            offHourText = "0" + String.valueOf(offHour);
                        }
                        String offMinuteText = String.valueOf(offMinute);
                        if (offMinuteText.length() == 1) {
                            offMinuteText = "0" + String.valueOf(offMinute);
                        }
                        // When is_auto is "1" the auto-check note is shown; any other value hides
                        // it.
                        if (history.getIs_auto().equals("1")) {
                            this.activity.autoCheckText.setVisibility(View.VISIBLE);
                        } else {
                            this.activity.autoCheckText.setVisibility(View.GONE);
                        }
                        String signInTime = startHourText + ":" + startMinuteText;
                        this.activity.signInTimeText.setText(signInTime);
                        String signOutTime = offHourText + ":" + offMinuteText;
                        this.activity.signOutTimeText.setText(signOutTime);
                        // A start value of "0" marks the sign-in as not done, and the count stored
                        // is "0" instead of "1". Both branches store the same adjusted current
                        // time.
                        if (history.getCheckin_work_start().equals("0")) {
                            this.activity.showSignInUnfinished();
                            // The device clock is shifted by the offset that getTimeDiff returns.
                            // For example, a device time of 1,000,500 ms and an offset of 500
                            // store "1000000".
                            long now = System.currentTimeMillis() - JsonOperations.getTimeDiff(this.activity);
                            this.activity.preferences.putString("current_date", String.valueOf(now));
                            this.activity.preferences.putString("attendance_check_count", "0");
                        } else {
                            this.activity.showSignInFinished();
                            long now = System.currentTimeMillis() - JsonOperations.getTimeDiff(this.activity);
                            this.activity.preferences.putString("current_date", String.valueOf(now));
                            this.activity.preferences.putString("attendance_check_count", "1");
                        }
                        // A sign-out value of "0" likewise marks the sign-out row as unfinished.
                        if (history.getCheckin_work_off().equals("0")) {
                            this.activity.showSignOutUnfinished();
                        } else {
                            this.activity.showSignOutFinished();
                        }
                        // This callback only ever sets red; if the flag is not "1" it leaves
                        // whatever color the text already had.
                        if (history.getIs_early().equals("1")) {
                            this.activity.signedOutText.setTextColor(this.activity.getResources().getColor(R.color.red));
                            this.activity.signOutTimeText.setTextColor(this.activity.getResources().getColor(R.color.red));
                        }
                        if (history.getIs_late().equals("1")) {
                            this.activity.signedInText.setTextColor(this.activity.getResources().getColor(R.color.red));
                            this.activity.signInTimeText.setTextColor(this.activity.getResources().getColor(R.color.red));
                        }
                    }
                } catch (NullPointerException e) {
                    // Only a NullPointerException is caught here, for example when a getter
                    // returns null before equals. It is logged, and any rows already updated keep
                    // their new values.
                    Logger.info("AttendanceCardCheckActivity", e.toString());
                }
            }
        }
    }

    @Override
    public final void onFailture(Integer code, String message) {
        // On failure the loading dialog is closed, hideNoRuleTip runs, and a generic network-failure
        // toast is shown.
        if (!this.activity.isDestroyed) {
            this.activity.loadingDialog.dismiss();
            this.activity.hideNoRuleTip();
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
