/*
 * Formats timestamps as text using the platform's DateUtils and SimpleDateFormat.
 * formatRelativeTime picks one of three flag sets by comparing the date with the current time.
 * formatWithPattern applies a caller-given pattern.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;

public final class DateTimeUtils
{

    public DateTimeUtils()
    {
    }

    public static String formatRelativeTime(Context ctx, long date, boolean abbViewTime)
    {
        Time sendTime = new Time();
        Time nowTime = new Time();
        sendTime.set(date);
        nowTime.setToNow();
        // DateUtils flags: abbreviated, date with year / date only / time only
        int format;
        // The year is checked before the day of the year. So 31 December of last year, seen on 1
        // January, gets the with-year format, even though it is only one day old.
        if(sendTime.year != nowTime.year)
            format = 527124;
        else
        if(sendTime.yearDay != nowTime.yearDay)
            format = 527120;
        else
            format = 527105;
        // The 0x11 bits are added to whichever of the three formats was chosen.
        if(!abbViewTime)
            format |= 0x11;
        return DateUtils.formatDateTime(ctx, date, format);
    }

    public static String formatWithPattern(long date, String pattern)
    {
        // A new formatter is built on each call; the boxed Long is read by DateFormat.format as
        // milliseconds since the epoch.
        return new SimpleDateFormat(pattern).format(Long.valueOf(date));
    }
}
