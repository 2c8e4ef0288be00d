/*
 * Reports whether a string parses under a date pattern with lenient parsing turned off; null or
 * unparseable input gives false.
 */
package com.obvaren.emicall.date;

import java.text.SimpleDateFormat;

public final class DateFormatChecker {

    public static boolean isValidDate(String dateString, String pattern) {
        boolean valid = true;
        if (dateString == null) {
            valid = false;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields such as day 30 in February instead
            // of rolling them over.
            sdf.setLenient(false);
            try {
                sdf.format(sdf.parse(dateString));
            } catch (Exception e) {
                valid = false;
            }
        }
        return valid;
    }
}
