/*
 * Stores the clock-in reminder event id under clock_in_remind_eventid in the default shared
 * preferences. CalendarPrefs.saveRemindEventId runs it on a new thread for mode 1, and
 * getRemindEventId reads it back with -1 as the default.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClockInRemindSaver implements Runnable {
	final Context context;
	final long eventId;
	
	ClockInRemindSaver(Context context, long eventId) {
		this.context = context;
		this.eventId = eventId;
	}
	
	@Override
	public final void run() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putLong("clock_in_remind_eventid", eventId);
		editor.commit();
	}
}
