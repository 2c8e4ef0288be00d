package com.obvaren.emicall.models;

/**
 * A calendar of the phone's calendar provider, by its _id.
 */
public class CalendarModel {

	/**
	 * The provider's _id of the calendar row, fixed at construction.
	 */
	private final long calendarId;

	public CalendarModel(long calendarId) {
		this.calendarId = calendarId;
	}

	public long getCalendarId() {
		return calendarId;
	}
}
