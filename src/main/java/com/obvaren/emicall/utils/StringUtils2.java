package com.obvaren.emicall.utils;

import android.text.TextUtils;

/**
 * Empty checks and lenient number parsing for values that come from the server or intents.
 */
public final class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String s) {
        // trim drops every char up to U+0020, so control characters also count as blank.
        return s == null || s.trim().length() == 0;
    }

    /** The number in s, or 0 when s is missing or not a number. */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Surrounding spaces are allowed; a value beyond int range, such as "3000000000",
            // gives 0 too.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A time stamp in seconds as the server sends it; 0 when missing or not a number. */
    public static long toTimestamp(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // A fraction such as "1.5" is not a number here and gives 0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The participant limit a room type starts with ("3" or "10人" gives 3 or 10); 0 when it
     * starts with no digit.
     */
    public static int parseMemberCount(String roomType) {
        if (roomType == null) {
            return 0;
        }
        String s = roomType.trim();
        int end = 0;
        // Only the leading digits count: "10人" stops before 人. A run too long for an int gives 0
        // through toInt.
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : toInt(s.substring(0, end));
    }

}
