/*
 * Resizes the day wheel when the year wheel moves. The month wheel's current month selects 31 or
 * 30 days, and February selects 29 or 28 from the new year by the Gregorian leap rule.
 */
package com.obvaren.emicall.date;

import java.util.List;

final class YearChangedListener implements WheelChangeListener {
	final List longMonths;
	final List shortMonths;
	final DatePickerView picker;

	YearChangedListener(DatePickerView datePicker, List longMonth2, List shortMonth2) {
		this.picker = datePicker;
		this.longMonths = longMonth2;
		this.shortMonths = shortMonth2;
	}

	@Override
	public final void onChanged(int newValue) {
		// Wheel index to year, e.g. 34 → 2024.
		int n_year = DatePickerView.minYear + newValue;// year
		// The month index is zero-based, so 1 is added before comparing against the string lists.
		int curMonth = picker.monthWheel.getCurrentItem() + 1;// month
		if (longMonths.contains(String.valueOf(curMonth))) {
			picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortMonths.contains(String.valueOf(curMonth))) {
			picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if ((n_year % 4 == 0 && n_year % 100 != 0) || n_year % 400 == 0) {
				picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
	}
}
