/*
 * Supplies the text for each row of a wheel covering a contiguous integer range, where row index
 * maps to minValue + index. Passing a WheelView switches to minute labels with a fixed first row.
 */
package com.obvaren.emicall.date;

/**
 * 数字滚轮适配器类，实现WheelAdapter接口.
 */
public final class NumericWheelAdapter implements WheelAdapter {
    private String labelFormat;

    private int minValue;

    private int maxValue;

    private WheelView wheel;

    /**
     * Default constructor.
     */
    public NumericWheelAdapter() {
        this(0, 9);
    }

    /**
     * Range 0 to 60, so 61 rows; the non-null wheel only changes how getItem labels the rows.
     */
    public NumericWheelAdapter(WheelView wheel) {
        this(0, 60);
        this.wheel = wheel;
    }

    /**
     * Constructor.
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.labelFormat = null;

    }

    /**
     * 方法说明：返回第index个item，根据item类型转换相应的字符串并返回.
     *
     * @param index the item index
     * @return the item or null
     */
    @Override
    public final String getItem(int index) {
        String ret = null;
        // Out-of-range indexes return null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;

            switch (index) {
                case 0:
                    if (wheel != null) {
                        ret = " 关闭 ";
                    } else {
                        // labelFormat is null after every constructor, so rows here are plain
                        // Integer.toString values.
                        ret = (labelFormat != null) ? String.format(labelFormat, value) : Integer.toString(value);
                    }
                    break;
                default:
                    if (wheel != null) { //如果是分钟
                        // Rows after the first get a suffix appended to the number.
                        ret = (labelFormat != null) ? String.format(labelFormat, value) : Integer.toString(value) + "分钟";
                    } else {
                        ret = (labelFormat != null) ? String.format(labelFormat, value) : Integer.toString(value);

                    }
                    break;
            }
        }

        return ret;
    }

    /**
     * 方法说明： 获取Wheel中的item总数.
     *
     * @return 返回getItemsCount
     */
    @Override
    public final int getItemsCount() {
        // The range is inclusive: (1, 31) gives 31 rows.
        return maxValue - minValue + 1;
    }

    /**
     * 方法说明：获取所有item中最大字符串长度.
     *
     * @return the maximum length
     */
    @Override
    public final int getMaximumLength() {
        // Width of the widest value, plus one for a minus sign: (-5, 12) gives 2 + 1 = 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }

        return maxLen;
    }
}
