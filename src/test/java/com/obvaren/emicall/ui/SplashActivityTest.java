package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRun_opensTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("splash"));
    }

    @Test
    public void laterRun_withoutAccount_opensRegistration() throws Exception {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("namsip_first_run", false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(RegCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRun_withSavedAccount_opensTheMainScreen() throws Exception {
        EmiCallApplication app = (EmiCallApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore(app).putBoolean("namsip_first_run", false);
        SipProfile account = new SipProfile();
        account.username = "8002";
        account.password = "pw8002";
        account.server = "sip:127.0.0.1:5060";
        app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.toContentValues());
        app.reloadSipProfile();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // no account status broadcast without a SIP registration: the splash timer moves on
        Intent next = null;
        for (int i = 0; i < 80 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("com.phone.action.DIALER", next.getAction());
        assertTrue(splash.isFinishing());
    }
}
