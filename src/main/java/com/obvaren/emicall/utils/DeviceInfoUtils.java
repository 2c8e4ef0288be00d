package com.obvaren.emicall.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * The device's sign-in key ("randkey"): the server ties a day's check-ins and attendance signs
 * to one device through it. The key is the time it was made (ms); it is kept in the settings
 * and used all day, and a new one is made on the first sign of another day.
 */
public final class DeviceInfoUtils {

    static final String RAND_KEY = "checkin_randkey";

    public static String getRandKey(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        long now = System.currentTimeMillis();
        String saved = prefs.getString(RAND_KEY, null);
        if (saved != null) {
            try {
                // Same calendar day, not within 24 hours: a key made at 23:59 is replaced at
                // 00:00.
                if (sameDay(Long.parseLong(saved), now)) {
                    return saved;
                }
            } catch (NumberFormatException e) {
                // a broken key is replaced below
            }
        }
        // Stored as text, so getString hands it back exactly as made.
        String key = String.valueOf(now);
        prefs.put(RAND_KEY, key);
        return key;
    }

    /** What an attendance sign sends as the device's key. */
    static boolean sameDay(long a, long b) {
        // Same year and day of year in the default time zone; the key and DateUtils.isToday both
        // rely on it.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
