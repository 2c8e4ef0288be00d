/*
 * Resizes the day wheel when the month wheel moves, using the picker's long and short month lists.
 * February gets 29 or 28 days from the year wheel's current index plus minYear, using the
 * Gregorian leap rule.
 */
package com.obvaren.emicall.date;

import java.util.List;

final class MonthChangedListener implements WheelChangeListener {
	final List longMonths;
	final List shortMonths;
	final DatePickerView picker;

	MonthChangedListener(DatePickerView datePicker, List longMonth1, List shortMonth1) {
		this.picker = datePicker;
		this.longMonths = longMonth1;
		this.shortMonths = shortMonth1;
	}

	@Override
	public final void onChanged(int newValue) {
		// newValue is the zero-based month index, e.g. 1 → 2 (February).
		int n_month = newValue + 1;
		if (longMonths.contains(String.valueOf(n_month))) {
			picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortMonths.contains(String.valueOf(n_month))) {
			picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// The year is rebuilt from the year wheel on each change, so it reflects the latest
			// year selection.
			if (((picker.yearWheel.getCurrentItem() + DatePickerView.minYear) % 4 == 0 && (picker.yearWheel
					.getCurrentItem() + DatePickerView.minYear) % 100 != 0)
					|| (picker.yearWheel.getCurrentItem() + DatePickerView.minYear) % 400 == 0) {
				picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
	}
}
