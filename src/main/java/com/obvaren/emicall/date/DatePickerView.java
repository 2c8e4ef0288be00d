/*
 * Builds year, month and day wheels inside the given view, sets them to a starting date, and reads
 * the chosen date back as a "year-month-day" string. The wheels are looked up only in setDate, so
 * it must run before getDate. setDate also attaches year and month listeners that share the long
 * and short month lists and rebuild the day wheel's range whenever either wheel moves.
 */
package com.obvaren.emicall.date;

import android.view.View;

import com.obvaren.emicall.R;

import java.util.Arrays;
import java.util.List;

public final class DatePickerView {

	/**
	 * Read only to size the wheel text. Integer division runs first, so any scale below 100 gives
	 * size 0.
	 */
	public int scale;
	/**
	 * Year wheel index 0 maps to this year. Package-visible so the listeners can turn an index
	 * back into a year.
	 */
	static int minYear = 1990;
	private static int maxYear = 2100;

	WheelView monthWheel;
	WheelView dayWheel;
	WheelView yearWheel;

	/**
	 * Chooses both the text-size multiplier and whether getDate pads months and days below 10 with
	 * a zero. The constructor sets it to false.
	 */
	private boolean zeroPadded;
	private View view;

	public DatePickerView(View view) {
		zeroPadded = false;
		this.view = view;

	}

	/**
	 * month is zero-based (a wheel index), day is one-based and year is absolute.
	 */
	public final void setDate(int year, int month, int day) {
		// Month numbers are kept as strings, so lookups must use String.valueOf of the one-based
		// month.
		String longMonthArray[] = { "1", "3", "5", "7", "8", "10", "12" };
		String shortMonthArray[] = { "4", "6", "9", "11" };

		List longMonths = Arrays.asList(longMonthArray);
		List shortMonths = Arrays.asList(shortMonthArray);

		// 年份
		this.yearWheel = (WheelView) this.view.findViewById(R.id.year);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(minYear,
				maxYear);
		this.yearWheel.setAdapter(yearAdapter);
		this.yearWheel.setCyclic(true);
		this.yearWheel.setLabel("年");
		// Converts the year to a wheel index, e.g. 2024 - 1990 = 34.
		this.yearWheel.setCurrentItem(year - minYear);

		// 月份
		this.monthWheel = (WheelView) this.view.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
		monthWheel.setAdapter(monthAdapter);
		this.monthWheel.setCyclic(true);
		this.monthWheel.setLabel("月");
		this.monthWheel.setCurrentItem(month);

		// 日
		this.dayWheel = (WheelView) this.view.findViewById(R.id.day);
		this.dayWheel.setCyclic(true);

		// For example, month 1 gives "2", which is in neither list, so February falls to the
		// leap-year branch.
		if (longMonths.contains(String.valueOf(month + 1))) {
			this.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortMonths.contains(String.valueOf(month + 1))) {
			this.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Gregorian rule: 2024 and 2000 get 29 days, 1900 and 2023 get 28.
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				this.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				this.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		this.dayWheel.setLabel("日");
		// Converts the one-based day to a wheel index.
		this.dayWheel.setCurrentItem(day - 1);

		// 添加"年"监听
		WheelChangeListener yearChangedListener = new YearChangedListener(this,longMonths, shortMonths);
		WheelChangeListener monthChangedListener = new MonthChangedListener(this,longMonths, shortMonths);
		this.yearWheel.addChangingListener(yearChangedListener);

		// 添加"月"监听
		this.monthWheel.addChangingListener(monthChangedListener);

		// 根据scale计算选择器的大小
		int size;
		if (zeroPadded) {
			size = this.scale / 100 * 3;
		} else {
			// Shifting left by 2 multiplies by 4, e.g. scale 250 → 2 → 8, against 6 on the padded
			// branch.
			size = this.scale / 100 << 2;
		}

		this.dayWheel.textSize = size;
		this.monthWheel.textSize = size;
		this.yearWheel.textSize = size;

	}

	// 返回日期值
	public final String getDate() {
		StringBuffer sb = new StringBuffer();
		// Turns wheel indexes back into values, e.g. indexes 34, 1, 4 → "2024-2-5".
		if (!zeroPadded) {
			sb.append((this.yearWheel.getCurrentItem() + minYear))
					.append("-")
					.append((this.monthWheel.getCurrentItem() + 1))
					.append("-")
					.append((this.dayWheel.getCurrentItem() + 1));
		} else {
			// Pads to two digits, e.g. "2024-02-05".
			sb.append(
					(this.yearWheel.getCurrentItem() + minYear))
					.append("-")
					.append((this.monthWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (this.monthWheel.getCurrentItem() + 1)
							: (this.monthWheel.getCurrentItem() + 1))
					.append("-")
					.append((this.dayWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (this.dayWheel.getCurrentItem() + 1)
							: (this.dayWheel.getCurrentItem() + 1));
		}
		return sb.toString();
	}

}
