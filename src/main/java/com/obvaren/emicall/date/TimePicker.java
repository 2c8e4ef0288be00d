/*
 * Shows an hour wheel (0 to 23) and a minute wheel (0 to 59), found by id in a given view, and
 * reads them back as HH:mm text; setCurrentTime creates the adapters and must run before
 * getTimeText.
 */
package com.obvaren.emicall.date;

import android.view.View;

import com.obvaren.emicall.R;

/**
 * 按小时、分钟选择时间。
 */
public final class TimePicker {

    private View rootView;

    /**
     * Common text size.
     */
    public int textSize;

    private WheelView hourWheel;

    private WheelView minuteWheel;

    private boolean isWideMode;


    public TimePicker(View rootView) {
        this.isWideMode = true;
        this.rootView = rootView;
    }

    /**
     * 设置当前时间 .
     *
     * @param hour 小时
     * @param min  分钟
     */
    public final void setCurrentTime(int hour, int min) {
        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        minuteWheel = (WheelView) rootView.findViewById(R.id.min);

        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCyclic(true);
        hourWheel.setCurrentItem(hour);

        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(min);

        // Integer division: textSize 480 gives 3 * 4 = 12; isWideMode is set true in the
        // constructor, so the factor 3 applies.
        int size = isWideMode ? 3 * (textSize / 100) : 4 * (textSize / 100);

        hourWheel.textSize = size;
        minuteWheel.textSize = size;
    }

    public final String getTimeText() {
        StringBuffer sb = new StringBuffer();
        // Wheel indexes equal the values here and are padded to two digits: hour 7 and minute 3
        // give 07:03.
        sb.append((hourWheel.getCurrentItem() < 10) ? "0" + hourWheel.getCurrentItem() : hourWheel.getCurrentItem()).append(":").append((minuteWheel.getCurrentItem() < 10) ? "0" + minuteWheel.getCurrentItem() : minuteWheel.getCurrentItem());
        return sb.toString();
    }

}
