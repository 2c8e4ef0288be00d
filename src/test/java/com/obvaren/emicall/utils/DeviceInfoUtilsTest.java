/*
 * Checks that getRandKey returns the same key for repeated calls on one day. It must return a new
 * key, also stored under "checkin_randkey", once the stored value is a time from an earlier day.
 */
package com.obvaren.emicall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void checkInKey_isKeptForTheDay_andRenewedOnAnotherDay() {
        String first = DeviceInfoUtils.getRandKey(context);
        assertEquals(first, DeviceInfoUtils.getRandKey(context));
        assertEquals(first, DeviceInfoUtils.getRandKey(context));

        // 36 hours back is more than a day, so it falls on an earlier calendar day whatever the
        // time is now.
        String yesterday = String.valueOf(System.currentTimeMillis() - 36L * 3600 * 1000);
        new PreferenceStore(context).put("checkin_randkey", yesterday);
        String renewed = DeviceInfoUtils.getRandKey(context);
        assertNotEquals(yesterday, renewed);
        assertEquals(renewed, new PreferenceStore(context).getString("checkin_randkey"));
    }
}
