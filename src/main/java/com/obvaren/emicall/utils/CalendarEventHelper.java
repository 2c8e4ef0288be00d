/*
 * Starts the async tasks that create or remove calendar events for attendance and phone-conference
 * reminders. Each method only builds arguments and calls execute, so the calendar work itself
 * happens in the task classes. Mode 1 is clock-in and mode 2 is clock-out; CalendarPrefs maps
 * those two modes to their own preference keys and any other mode to a lookup by number.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.os.Bundle;

import com.obvaren.emicall.ui.attendanceCard.AttendanceCardTask;
import com.obvaren.emicall.ui.attendanceCard.DeleteCalendarEventTask;
import com.obvaren.emicall.ui.attendanceCard.LoadCalendarTask;
import com.obvaren.emicall.ui.CalendarReminderTask;

/**
 * 日历事件工具类
 */
public final class CalendarEventHelper {
	/**
	 * 添加考勤卡专用
	 * @param mode mode is 1 then action is clock in ,mode is 2 then action is clock out
	 */
	public static void addAttCalEvent(Context context, int hour, int minute, int interval, String title, int mode, String repeatRule) {
		Logger.info("CalendarEventUtils", "generateAttCalEvent()..." + "hour:" + hour + ",minute:" + minute + ",interval:" + interval + ",title" + title + ",isRepeatEvent:" + true + ",repeatRule:" + repeatRule);
		
		Bundle data = new Bundle();
		// An interval of 0 deletes the existing event for this mode instead of adding one. Added
		// events are always flagged as repeating.
		if (interval != 0) {
			data.putInt("hour", hour);
			data.putInt("minute", minute);
			data.putInt("interval", interval);
			data.putString("title", title);
			data.putBoolean("isRepeatEvent", true);
			data.putString("repeatRule", repeatRule);
			new AttendanceCardTask(context, data, mode).execute();
		} else {
			new DeleteCalendarEventTask(context, mode, "").execute();
		}
	}

	/**
	 * 添加电话会议专用
	 */
	public static void addTelConfCalEvent(Context context, long appointmentTime, String number) {
		Logger.info("CalendarEventUtils", "generateTelConfCalEvent()..." + ",appointmentTime:" + appointmentTime + ",number:" + number);
		
		new CalendarReminderTask(context, appointmentTime, number).execute();
	}

	/**
	 * 删除日历事件
	 */
	public static void addCalEvent(Context context, String number) {
		// Runs the delete task in mode 3, keyed by the given number rather than by a clock mode.
		new DeleteCalendarEventTask(context, 3, number).execute();
	}

	/**
	 * 添加默认日历事件
	 */
	public static void addAttCalEventDefault(Context context) {
		new LoadCalendarTask(context).execute();
	}
}
