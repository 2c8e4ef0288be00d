package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * 日历相关资源
 */
public final class CalendarPrefs {
	public static final Uri CALENDAR_EVENT_URI = Uri.parse("content://com.obvaren.emicall.db/calendar_event");
	
	/**
	 * Check whether the calendar is bound as per preference
	 * @param context the application context
	 * @return true if the calendar is bound
	 */
	public static boolean isCalendarBound(Context context) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// -1 marks "unset", so any id of zero or above counts as bound.
		return sp.getLong("calendar_id", -1) >= 0;
	}
	
	/**
	 * Clear the calendar ID after the underlying calendar is removed
	 * @param context the application context
	 */
	public static void clearCalendarId(Context context) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Committed on the caller's thread, unlike saveCalendarId.
		sp.edit().putLong("calendar_id", -1L).commit();
	}
	
	/**
	 * Save the calendar identifier into preference.
	 */
	public static void saveCalendarId(final Context context, final long calendarId) {
		// Returns before the value is stored, so an immediate getCalendarId may still return the
		// old id or -1.
		new Thread(new CalendarIdSaver(context, calendarId)).start();
	}
	
	/**
	 * Get the calendar id from the preference.
	 */
	public static long getCalendarId(final Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getLong("calendar_id", -1L);
	}
	
	/**
	 * Modes 1 and 2 read preferences and ignore number. Other modes look the number up in
	 * calendar_event. Returns -1 when no row matches, there is no cursor, or the value isn't
	 * numeric.
	 */
	public static long getRemindEventId(final int mode, final Context context, final String number) {
		long id = -1L;
		if (mode == 1) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getLong("clock_in_remind_eventid", -1L);
		}
		if (mode == 2) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			return sp.getLong("clock_out_remind_eventid", -1L);
		}
		
		final Cursor cursor = context.getContentResolver().query(CALENDAR_EVENT_URI, new String[] {"calendar_event_id"}, "number = ?", new String[] {number}, null);
        try {
        	if(cursor != null && cursor.moveToFirst()) {
        		// Only the first matching row is used.
        		id = Long.parseLong(cursor.getString(cursor.getColumnIndex("calendar_event_id")));
        	}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
	        if(cursor != null) {
	        	cursor.close();
	        }
		}
		return id;
	}
	
	/**
	 * Modes other than 1 and 2 store nothing. Saving is asynchronous, like saveCalendarId.
	 */
	public static void saveRemindEventId(final long id, final int mode, final Context context) {
        if (mode == 1) {
        	new Thread(new ClockInRemindSaver(context, id)).start();
        } else if (mode == 2) {
        	new Thread(new ClockOutRemindSaver(context, id)).start();
        }
	}
}
