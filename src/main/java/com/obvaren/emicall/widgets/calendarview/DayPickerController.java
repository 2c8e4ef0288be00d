package com.obvaren.emicall.widgets.calendarview;

/**
 * Receives the day picked on a DayPickerView (month from 0).
 */
public interface DayPickerController {
    /**
     * Called for each tap on an allowed day, and from setController when today starts selected.
     */
    void onDaySelected(int year, int month, int day);
}
