/*
 * Sets up a single minute wheel, found by id in a given view, with items from 0 to 60 whose first
 * entry is a fixed label, and reads the selection back as two-digit text.
 */
package com.obvaren.emicall.date;

import android.view.View;

import com.obvaren.emicall.R;

/**
 * 可单独选择分钟的WheelView
 */
public final class MinutePicker {
    private WheelView minuteWheel;

    private View rootView;

    /**
     * Indicate whether show the minute wheel.
     */
    private boolean showWheel;

    /**
     * Common text size.
     */
    public int textSize;


    public MinutePicker(View rootView) {
        this.showWheel = true;
        this.rootView = rootView;
    }

    /**
     * 初始化Wheel.
     */
    public final void initWheel(int currentMinute) {
        minuteWheel = (WheelView) rootView.findViewById(R.id.min);

        if (showWheel) {
            // Passing the wheel gives the adapter a range of 0 to 60 and minute labels, with a
            // fixed label at index 0.
            minuteWheel.setAdapter(new NumericWheelAdapter(minuteWheel));
            minuteWheel.setCyclic(true);
            minuteWheel.setCurrentItem(currentMinute);
        } else {
            minuteWheel.setVisibility(View.GONE);
        }

        int fontSize = showWheel ? 3 * (textSize / 100) : 4 * (textSize / 100);
        minuteWheel.textSize = fontSize;
    }

    public final String getMonthText() {
        StringBuffer sb = new StringBuffer();
        // Returns the selected index plus one, padded to two digits: index 4 gives 05.
        sb.append((minuteWheel.getCurrentItem() + 1) < 10 ? "0" + (minuteWheel.getCurrentItem() + 1) : (minuteWheel.getCurrentItem() + 1));
        return sb.toString();
    }
}
