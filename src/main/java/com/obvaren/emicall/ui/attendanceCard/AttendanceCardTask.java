/*
 * Creates or updates one alarm-style calendar event with a reminder through the Android calendar
 * provider, off the main thread. The constructor copies the time, the reminder lead time, the
 * title and the repeat settings out of a Bundle. doInBackground builds the event start for that
 * time on the current day, then looks up the event id that CalendarPrefs saved for sourceId. If
 * that event still exists, it updates the event and its reminder rows. Otherwise it inserts a new
 * event and reminder and saves the new id, so later runs with the same sourceId edit that event
 * instead of adding another.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint({"InlinedApi", "NewApi"})
public final class AttendanceCardTask extends AsyncTask<Void, Void, Void> {
	// Only TITLE and _ID are requested; the query is used just to see whether any row matches.
	private final static String[] EVENT_PROJECTION = new String[] { Events.TITLE, Events._ID };
	private String title, repeatRule;
	private int hour, minute, reminderMinutes, sourceId;
	private boolean repeating;
	private Context context;
    // Stays 0 unless CalendarPrefs reports a bound calendar, and is written to CALENDAR_ID
    // unchanged.
    private long calendarId;

	@SuppressLint("NewApi")
    @Override
	protected final Void doInBackground(Void... params) {
		if (CalendarPrefs.isCalendarBound(context))
			calendarId = CalendarPrefs.getCalendarId(context);
		Logger.info("CalendarEventGenerateTask", "doInBackground()...calID:" + calendarId + ",TITLE:"
				+ title);

		// set up event date
		long now = System.currentTimeMillis() - JsonOperations.getTimeDiff(context);
		Calendar beginTime = Calendar.getInstance();
		beginTime.setTimeInMillis(now);
		// Keeps the date and replaces the time: hour 9 and minute 30 give 09:30:00.000 of that day
		// in the default time zone.
		beginTime.set(Calendar.HOUR_OF_DAY, hour);
		beginTime.set(Calendar.MINUTE, minute);
		beginTime.set(Calendar.SECOND, 0);
		beginTime.set(Calendar.MILLISECOND, 0);

		// judge whether this event has been saved calendars
		long eventID = CalendarPrefs.getRemindEventId(sourceId, context, "");
			Cursor cursor = context.getContentResolver()
					.query(Events.CONTENT_URI, EVENT_PROJECTION,
							Events._ID + "= ?", new String[] { String.valueOf(eventID) }, null);
			// The event counts as existing only if the query returns a row with the saved id; a
			// null cursor leads to inserting a new event.
			boolean isEventExists = cursor != null && cursor.getCount() > 0 ? true : false;
			if (cursor != null)
				cursor.close();
			Logger.info("CalendarEventGenerateTask", "doInBackground()...isEventExists:"
					+ isEventExists);

			// event values
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, calendarId);
			values.put(Events.DTSTART,
					beginTime.getTimeInMillis());
			values.put(Events.TITLE, title);
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			// RRULE is written for repeating events and cleared otherwise; then repeatRule is not used.
			if (repeating)
				values.put(Events.RRULE, repeatRule);
			else
				values.putNull(Events.RRULE);
			// Every event lasts one hour; P3600S is an RFC 5545 duration of 3600 seconds.
			values.put(Events.DURATION, "P3600S");
		if (isEventExists) {
			// Rewrites the stored event with the new start, title, time zone and repeat rule.
			context.getContentResolver().update(Events.CONTENT_URI, values, Events._ID + "= ?",
					new String[] { String.valueOf(eventID) });
			Logger.info("CalendarEventGenerateTask", "doInBackground()...eventID:" + eventID);
			ContentValues reminderValues = new ContentValues();
			ContentResolver resolver = context.getContentResolver();
			reminderValues.put(Reminders.MINUTES, reminderMinutes);
			reminderValues.put(Reminders.EVENT_ID, eventID);
			reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			// Updates every reminder row of the event to the new lead time, and does not add a
			// reminder if none exists.
			resolver.update(Reminders.CONTENT_URI, reminderValues, Reminders.EVENT_ID + "= ?",
					new String[] { String.valueOf(eventID) });
		} else {
			// The provider returns the new row's URI, whose last path segment is the numeric event
			// id.
			long eventId = Long.parseLong(context.getContentResolver()
					.insert(Events.CONTENT_URI, values).getLastPathSegment());
			// Saved under sourceId so the next run finds this event and takes the update branch.
			CalendarPrefs.saveRemindEventId(eventId, sourceId, context);
			ContentValues reminderValues = new ContentValues();
			ContentResolver resolver = context.getContentResolver();
			reminderValues.put(Reminders.MINUTES, reminderMinutes);
			reminderValues.put(Reminders.EVENT_ID, eventId);
			reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			resolver.insert(Reminders.CONTENT_URI, reminderValues);
		}
		return null;
	}

	// Keys missing from the Bundle give 0 for hour, minute and interval, false for isRepeatEvent,
	// and null for title and repeatRule. The interval key holds the reminder lead time in minutes.
	public AttendanceCardTask(Context context, Bundle bundle, int sourceId) {
		this.context = context;
		hour = bundle.getInt("hour");
		minute = bundle.getInt("minute");
		reminderMinutes = bundle.getInt("interval");
		title = bundle.getString("title");
		this.sourceId = sourceId;
		repeating = bundle.getBoolean("isRepeatEvent");
		repeatRule = bundle.getString("repeatRule");
	}
}
