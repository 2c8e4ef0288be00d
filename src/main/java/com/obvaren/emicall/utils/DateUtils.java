package com.obvaren.emicall.utils;

/**
 * Day checks on time stamps kept as text (milliseconds).
 */
public final class DateUtils {

    /** Whether the stamp falls on today; false when it is missing or not a number. */
    public static boolean isToday(String millis) {
        if (millis == null) {
            return false;
        }
        try {
            // Surrounding spaces are trimmed; days are compared in the device's time zone.
            return DeviceInfoUtils.sameDay(Long.parseLong(millis.trim()), System.currentTimeMillis());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
