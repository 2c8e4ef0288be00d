/*
 * Confirm handler for the end-of-work reminder picker. It reads the picked value, shows it in
 * signOutClockText and saves it as end_alarm_interval, then closes the dialog. It then writes the
 * end-work calendar event if a calendar is bound; otherwise it starts LoadCalendarTask and shows a
 * toast.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.Logger;

/**
 * 点击确定按钮的操作
 * 
 */
final class AutoCheckAlertConfirmListener implements View.OnClickListener {

	final AttendanceCardAutoCheckActivity activity;
	final AlertDialog dialog;
	final View view;
	
	AutoCheckAlertConfirmListener(AttendanceCardAutoCheckActivity activity, AlertDialog dialog, View view) {
		this.activity = activity;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public final void onClick(View arg0) {
		Logger.info("AttendanceCardAutoCheckActivity", "alert time:" + activity.minutePicker.getMonthText());
		// The picker text is one above the stored interval. For example, a picked "6" stores 5
		// minutes, and "1" stores 0, which shows the remind-off text.
		int alertTime = Integer.valueOf(activity.minutePicker.getMonthText()) - 1;
		// 保存提醒时间，设置textview的值，更改日历事件
		if (alertTime == 0) {
			activity.signOutClockText.setText(activity.getString(R.string.remind_close));
		} else {
			activity.signOutClockText.setText(alertTime + activity.getString(R.string.remind_minute));
		}

		activity.preferences.putString("end_alarm_interval", String.valueOf(alertTime));

		dialog.dismiss();

		view.setBackgroundDrawable(null);

		// Negated before reaching the calendar helper, so 5 becomes -5. This matches
		// CheckRuleCallback, which also negates the end interval.
		alertTime = -alertTime;

		if (CalendarPrefs.isCalendarBound(activity.app)) {
			CalendarEventHelper.addAttCalEvent(activity.app, activity.endHour, activity.endMin, alertTime,
					activity.getString(R.string.end_work_reminder), 2, activity.repeatRule);
		} else {
			new LoadCalendarTask(activity.app).execute();
			Toast.makeText(activity, "No valid account", Toast.LENGTH_SHORT).show();
		}
	}

}
