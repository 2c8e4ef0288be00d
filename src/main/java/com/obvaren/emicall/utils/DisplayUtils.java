package com.obvaren.emicall.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size changes of a layout that mean the soft keyboard came or went.
 */
public final class DisplayUtils {

    /** A layout height change above 100dp is taken as the keyboard. */
    public static int getResizeThreshold(Context context) {
        // 100dp in this screen's pixels, e.g. 275 px at density 2.75.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics());
    }

}
