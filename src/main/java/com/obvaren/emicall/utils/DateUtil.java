package com.obvaren.emicall.utils;

import android.content.Context;

/**
 * Time stamps shown relative to now, as DateTimeUtils formats them.
 */
public final class DateUtil {

    /**
     * fullFormat is passed on to DateTimeUtils unchanged.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        return DateTimeUtils.formatRelativeTime(context, when, fullFormat);
    }
}
