/*
 * Rebuilds the picker's day wheel when the month wheel moves, choosing 31, 30, 29 or 28 days from
 * the two month lists and the leap rule.
 */
package com.obvaren.emicall.date;

import java.util.List;

final class MonthChangeListener implements WheelChangeListener {
    final List days31;
    final List days30;
    final int baseYear;
    final int baseMonth;
    final DateTimePicker picker;

    MonthChangeListener(DateTimePicker paramDateTimePicker, List days31, List days30, int baseYear, int baseMonth) {
        this.picker = paramDateTimePicker;
        this.days31 = days31;
        this.days30 = days30;
        this.baseYear = baseYear;
        this.baseMonth = baseMonth;
    }

    @Override
    public final void onChanged(int currentIndex) {
        // Wheel indexes are zero-based, so index 0 is month 1 in the lists.
        int month = currentIndex + 1;

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (days31.contains(String.valueOf(month))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (days30.contains(String.valueOf(month))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            int year = baseYear;
            // The year is inferred as in getDateTimeText: with a base index of 10, selecting index
            // 1 means baseYear + 1, and that year decides between 29 and 28 days.
            if (picker.monthWheel.getCurrentItem() < baseMonth) {
                year = baseYear + 1;
            }
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
    }
}
