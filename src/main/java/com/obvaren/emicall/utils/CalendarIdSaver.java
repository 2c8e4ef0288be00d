/*
 * Stores a calendar id under calendar_id in the default shared preferences.
 * CalendarPrefs.saveCalendarId runs it on a new thread so the blocking commit stays off the
 * caller's thread, and CalendarPrefs treats any value below 0 as unbound.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class CalendarIdSaver implements Runnable {
	final Context context;
	final long calendarId;
	
	CalendarIdSaver(Context context, long calendarId) {
		this.context = context;
		this.calendarId = calendarId;
	}
	
	@Override
	public final void run() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putLong("calendar_id", calendarId);
		editor.commit();
	}
}
