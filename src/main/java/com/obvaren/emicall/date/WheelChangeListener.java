package com.obvaren.emicall.date;

/**
 * The wheel changing interface
 */
public interface WheelChangeListener {

    /**
     * Call when current item was changed
     *
     * @param currentIndex current index of wheel
     */
    void onChanged(int currentIndex);
}
