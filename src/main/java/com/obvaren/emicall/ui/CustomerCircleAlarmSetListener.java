/*
 * Handles a click in the alarm dialog of the customer event details screen. It builds a broadcast
 * for CustomerEventAlarmReceiver carrying the customer name, record id, event name and detail, and
 * schedules it with AlarmManager. It then closes the dialog. The PendingIntent and AlarmManager
 * are stored back on the activity.
 */
package com.obvaren.emicall.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.receiver.CustomerEventAlarmReceiver;
import com.obvaren.emicall.utils.Logger;

final class CustomerCircleAlarmSetListener implements OnClickListener {

	final CustomerCircleDetailsActivity activity;
	final AlertDialog dialog;
	final View view;

	CustomerCircleAlarmSetListener(CustomerCircleDetailsActivity activity, AlertDialog dialog,
			View view) {
		this.activity = activity;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public final void onClick(final View v) {
		Intent intent = new Intent(activity, CustomerEventAlarmReceiver.class);
		intent.putExtra("cm_name", activity.customerName);
		intent.putExtra("id", activity.recordId);
		intent.putExtra("e_name", activity.eventName);
		intent.putExtra("e_detail", activity.eventDetail);
		// The record id is the request code and FLAG_UPDATE_CURRENT is set, so setting an alarm
		// again for the same record updates the extras of the same PendingIntent, and the new
		// alarm replaces the old one.
		activity.alarmIntent = PendingIntent.getBroadcast(activity,
				activity.recordId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		activity.alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		Logger.info("CustomerCircleDetailsActivity", "time:"
				+ activity.dateTimePicker.getDateTimeText());
		Toast.makeText(
				activity,
				activity.getResources()
						.getString(R.string.alarm_clock_set)
						+ activity.dateTimePicker.getDateTimeText()
						+ activity.getResources().getString(
								R.string.alarm_clock_alert),
				Toast.LENGTH_SHORT).show();
		// The result is used as an offset in milliseconds from now: a value of 90000 makes the
		// RTC_WAKEUP alarm below fire 90 seconds after the click.
		Long alertTime = activity.calcRemainingTime(activity.dateTimePicker.getDateTimeText());
		dialog.dismiss();
		view.setBackgroundDrawable(null);
		activity.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ alertTime, activity.alarmIntent);
	}
}
