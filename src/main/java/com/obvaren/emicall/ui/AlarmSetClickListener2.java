/*
 * Schedules a one-shot alarm broadcast for the event shown in RecordDetailsActivity when the
 * dialog's confirm button is clicked. It reads the picked date-time from the activity's picker and
 * stores the built PendingIntent and AlarmManager back on the activity.
 */
package com.obvaren.emicall.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.receiver.CustomerEventAlarmReceiver;
import com.obvaren.emicall.utils.Logger;

final class AlarmSetClickListener2 implements View.OnClickListener {
    final RecordDetailsActivity activity;
    final AlertDialog           dialog;
    /**
     * The view whose background is cleared after the dialog closes; the onClick parameter of the
     * same name is ignored.
     */
    final View                  view;

    AlarmSetClickListener2(RecordDetailsActivity recordDetailsActivity, AlertDialog alertdialog, View view) {
        activity = recordDetailsActivity;
        dialog = alertdialog;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        Intent i = new Intent(activity, CustomerEventAlarmReceiver.class);
        i.putExtra("cm_name",activity.customerName);
        i.putExtra("id", activity.eventId);
        i.putExtra("e_name", activity.eventName);
        i.putExtra("e_detail", activity.eventDetail);
        // Using eventId as the request code gives one PendingIntent per event, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so setting the alarm again
        // for the same event reschedules it rather than adding a second alarm.
        activity.pendingIntent = PendingIntent.getBroadcast(activity, activity.eventId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        activity.alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Logger.info("RecordDetailsActivity", "time:"+activity.dateTimePicker.getDateTimeText());
        Toast.makeText(activity, activity.getResources().getString(R.string.alarm_clock_set) + activity.dateTimePicker.getDateTimeText()+activity.getResources().getString(R.string.alarm_clock_alert), Toast.LENGTH_SHORT).show();
        Long alertTime = activity.getReminderMillis(activity.dateTimePicker.getDateTimeText());
        dialog.dismiss();
        this.view.setBackgroundDrawable(null);
        // Type 0 is AlarmManager.RTC_WAKEUP, and the value from getReminderMillis is treated as a
        // delay from now, so a result of 600000 fires ten minutes after the click.
        activity.alarmManager.set(0, System.currentTimeMillis() + alertTime, activity.pendingIntent);
    }
}
