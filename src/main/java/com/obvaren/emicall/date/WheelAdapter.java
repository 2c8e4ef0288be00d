package com.obvaren.emicall.date;

/**
 * Items are indexed from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {
    int getItemsCount();

    /**
     * 方法说明：根据指定的Wheel类型，返回第index个item的字符串.
     *
     * @param index 当前item的index
     * @return the string value for item.
     */
    String getItem(int index);

    /**
     * 方法说明：获取item的最大长度.
     *
     * @return 返回item的最大长度
     */
    int getMaximumLength();
}
