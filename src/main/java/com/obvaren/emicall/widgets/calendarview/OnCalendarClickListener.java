package com.obvaren.emicall.widgets.calendarview;

/**
 * A day picked on the week calendar (month from 0).
 */
public interface OnCalendarClickListener {
    /**
     * Day is the day of the month.
     */
    void onClickDate(int year, int month, int day);
}
