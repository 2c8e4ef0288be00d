/*
 * Rebuilds the picker's day wheel for the currently selected month, using a year taken from the
 * changed wheel index and the leap rule for February.
 */
package com.obvaren.emicall.date;

import java.util.List;

final class YearChangeListener implements WheelChangeListener {
    final DateTimePicker picker;
    final List days31;
    final List days30;

    /**
     * Constructor.
     */
    YearChangeListener(DateTimePicker paramDateTimePicker, List days31, List days30) {
        this.picker = paramDateTimePicker;
        this.days31 = days31;
        this.days30 = days30;
    }

    @Override
    public final void onChanged(int currentIndex) {
        // The index counts from minYear, so index 6 is 1996, a leap year, which gives February 29
        // days.
        int year = DateTimePicker.minYear + currentIndex;
        if (days31.contains(String.valueOf(picker.monthWheel.getCurrentItem() + 1))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (days30.contains(String.valueOf(picker.monthWheel.getCurrentItem() + 1))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
        } else {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
        }
    }
}
