package com.obvaren.emicall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunFlag_putWithoutCommit_isSeenByTheNextStart() {
        // SplashActivity commits before it clears the first-run flag: the put alone must persist.
        PreferenceStore splash = new PreferenceStore(context);
        // A put after commit must still reach storage.
        splash.commit();
        splash.put("namsip_first_run", false);

        // A new store on the same context stands for the next start; the default true comes back
        // only if nothing was saved.
        assertFalse(new PreferenceStore(context).getBoolean("namsip_first_run", true));
    }

    @Test
    public void valuesWrittenAsText_areReadAsNumbersAndFlags_andLogoutClearsThem() {
        // The login stores the uid as text; WebUrlManager reads it as a number.
        new PreferencesProviderWrapper(context).put("uid", "42");
        // The attendance screen stores its alarm interval as text and reads it as a number.
        PreferenceStore2 attendance = new PreferenceStore2(context);
        attendance.putString("start_alarm_interval", "5");

        PreferenceStore store = new PreferenceStore(context);
        // The text "42", written through the wrapper, is read back as the int 42.
        assertEquals(42, store.getInt("uid", 0));
        assertEquals(Integer.valueOf(5), attendance.getInt("start_alarm_interval"));
        // Keys that were never written give null, not 0 or false.
        assertNull(attendance.getInt("end_alarm_interval"));
        assertNull(attendance.getBoolean("state_sign_in"));

        // Logout writes null to drop the enterprise head.
        store.put("ep_id", "0571");
        store.put("ep_id", null);
        // After null is put, the read falls back to the given default "".
        assertEquals("", store.getString("ep_id", ""));
    }
}
