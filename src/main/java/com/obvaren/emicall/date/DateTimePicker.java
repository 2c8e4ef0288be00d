/*
 * Builds a month, day, hour and minute wheel picker inside a given view and formats the selection
 * as text. initPickers finds the four WheelViews by id and sets numeric adapters and starting
 * items. It sizes the day wheel from the month and the leap-year rule, and registers a
 * MonthChangeListener that rebuilds the day wheel when the month moves. getDateTimeText reads the
 * wheels back and infers the year, so initPickers must run first.
 */
package com.obvaren.emicall.date;

import android.view.View;

import com.obvaren.emicall.R;

import java.util.Arrays;
import java.util.List;

public final class DateTimePicker {

    private View rootView;

    /**
     * Common text size.
     */
    public int textSize;

    /**
     * Package-private so the change listeners can read the month and swap the day adapter.
     */
    WheelView monthWheel;

    WheelView dayWheel;

    private WheelView hourWheel;

    private WheelView minuteWheel;

    private boolean showTime;

    /**
     * Package-private and static because YearChangeListener maps its wheel index to minYear +
     * index.
     */
    static int minYear = 1990;
    private static int maxYear = 2100;
    /**
     * Base year and zero-based month index from initPickers; getDateTimeText reads a month
     * selection earlier than this index as falling in the next year.
     */
    private int year = 1990;
    private int month = 1;

    /**
     * Constructor.
     */
    public DateTimePicker(View rootView) {
        this.showTime = true;
        this.rootView = rootView;
    }

    /**
     * 初始化Wheel.
     *
     * @param year   年份
     * @param month  月份
     * @param day    日
     * @param hour   时
     * @param minute 分钟
     */
    public final void initPickers(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        String[] months_big = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = new String[]{"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // 添加"月"
        monthWheel = (WheelView) rootView.findViewById(R.id.month);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCyclic(true);
        monthWheel.setLabel("月");
        // month is a zero-based index here, since the day range below tests month + 1 against the
        // month lists.
        monthWheel.setCurrentItem(month);

        dayWheel = (WheelView) rootView.findViewById(R.id.day);
        dayWheel.setCyclic(true);

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf((month + 1)))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        dayWheel.setLabel("日");
        // Day items start at 1, so day is shifted to a zero-based index.
        dayWheel.setCurrentItem(day - 1);

        // 添加"时"、"分"
        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        minuteWheel = (WheelView) rootView.findViewById(R.id.min);
        if (showTime) {
            hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            hourWheel.setCyclic(true);
            hourWheel.setCurrentItem(hour);

            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
            minuteWheel.setCyclic(true);
            minuteWheel.setCurrentItem(minute);
        } else {
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }

        // 添加变化事件
        new YearChangeListener(this, list_big, list_little).getClass();
        MonthChangeListener monthChangeListener = new MonthChangeListener(this, list_big, list_little, year, month);
        monthWheel.addChangingListener(monthChangeListener);

        // 根据不同的分辨率设置字体大小
        int fontSize = showTime ? (3 * (textSize / 100)) : (4 * (textSize / 100));

        // textSize / 100 is integer division, so textSize 480 gives 3 * 4 = 12, and a textSize
        // left at 0 gives 0; set it before calling initPickers.
        dayWheel.textSize = fontSize;
        monthWheel.textSize = fontSize;
        hourWheel.textSize = fontSize;
        minuteWheel.textSize = fontSize;
    }

    public final String getDateTimeText() {
        StringBuffer sb = new StringBuffer();
        int year = this.year;
        // E.g. a base index of 10 and a selected index of 1 give year + 1, so a month before the
        // starting one is read as the following year.
        if (monthWheel.getCurrentItem() < month) {
            year = year + 1;
        }
        // Month and day items are zero-based and shifted by one, while hour and minute are not;
        // each part is padded to two digits, so month item 0, day item 4, hour 9 and minute 5 give
        // year-01-05 09:05.
        sb.append(year).append("-").append((monthWheel.getCurrentItem() + 1) < 10 ? "0" + (monthWheel.getCurrentItem() + 1) : (monthWheel.getCurrentItem() + 1)).append("-").append(((dayWheel.getCurrentItem() + 1) < 10) ? "0" + (dayWheel.getCurrentItem() + 1) : (dayWheel.getCurrentItem() + 1)).append(" ").append((hourWheel.getCurrentItem() < 10) ? "0" + hourWheel.getCurrentItem() : hourWheel.getCurrentItem()).append(":").append((minuteWheel.getCurrentItem() < 10) ? "0" + minuteWheel.getCurrentItem() : minuteWheel.getCurrentItem());
        return sb.toString();
    }

}
