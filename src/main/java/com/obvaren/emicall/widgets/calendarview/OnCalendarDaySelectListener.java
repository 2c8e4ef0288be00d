package com.obvaren.emicall.widgets.calendarview;

/**
 * A day picked on the month view, as its fragment passes it to the screen (month from 0).
 */
public interface OnCalendarDaySelectListener {
    /**
     * Day is the day of the month.
     */
    void onDaySelected(int year, int month, int day);
}
