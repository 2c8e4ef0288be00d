/*
 * Confirm handler for the start-work reminder picker in AttendanceCardAutoCheckActivity. It turns
 * the picker text into a minute count, shows it, saves it under start_alarm_interval, and closes
 * the dialog. It then adds a calendar reminder, or, when no calendar is bound, starts
 * LoadCalendarTask and shows a toast.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.Logger;

final class IntervalSelectClickListener
        implements View.OnClickListener {
    final AttendanceCardAutoCheckActivity activity;
    final AlertDialog dialog;
    final View view;

    IntervalSelectClickListener(AttendanceCardAutoCheckActivity activity, AlertDialog dialog, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }


    @Override
    public final void onClick(View v) {
        Logger.info("AttendanceCardAutoCheckActivity", "alert time:" + activity.minutePicker.getMonthText());
        int currentIndex;
        try {
            // The stored value is one less than the picker text. For example, text "1" gives 0,
            // shown as reminder off, and "11" gives 10 minutes.
            currentIndex = Integer.valueOf(activity.minutePicker.getMonthText()).intValue() - 1;

        } catch (Exception e) {
            Logger.error("AttendanceCardAutoCheckActivity", "Exception:" + e.toString());
            currentIndex = 0;
        }
        if (currentIndex == 0) {
            activity.signInClockText.setText(activity.getString(R.string.remind_close));
        } else {
            activity.signInClockText.setText(currentIndex + activity.getString(R.string.remind_minute));
        }

        // The preference is written before the calendar step, so it is saved even when no calendar
        // is bound.
        activity.preferences.putString("start_alarm_interval", String.valueOf(currentIndex));
        dialog.dismiss();
        view.setBackgroundDrawable(null);

        // 日历提醒 开始
        Logger.info("AttendanceCardAutoCheckActivity", "startInterval:" + currentIndex);
        if (CalendarPrefs.isCalendarBound(activity.app)) {
            String description = String.format(activity.getString(R.string.start_work_reminder), currentIndex);
            // The event is built from the activity's start hour, minute and repeat rule, with the
            // computed interval and a formatted description.
            CalendarEventHelper.addAttCalEvent(activity.app, activity.startHour, activity.startMin, currentIndex, description, 1, activity.repeatRule);
        } else {
            // No event is added on this click. The task only finds or creates the calendar and
            // saves its id for later calls.
            new LoadCalendarTask(activity.app).execute(new Void[0]);
            Toast.makeText(activity, "No valid account", Toast.LENGTH_SHORT).show();
        }
    }
}
