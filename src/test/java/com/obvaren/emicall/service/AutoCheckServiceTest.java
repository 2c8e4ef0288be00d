/*
 * Runs Wi-Fi auto check-in end to end against the stub enterprise server, which is started before
 * the test and stopped after it. The test joins the office network, signs in to the main screen,
 * and collects the intent that started AutoCheckService. It runs the service once with the switch
 * off, turns the switch on in the auto check-in screen, and runs the service again. It then waits
 * for the check count preference and expects a single automatic sign-in row on the server.
 */
package com.obvaren.emicall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.attendanceCard.AttendanceCardAutoCheckActivity;
import com.obvaren.emicall.ui.attendanceCard.AttendanceCardCheckActivity;
import com.obvaren.emicall.ui.attendanceCard.AttendanceCardCheckActivityTest;
import com.obvaren.emicall.ui.attendanceCard.CheckInSupport;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.PreferenceStore2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/**
 * Wi-Fi auto check-in: the main screen starts AutoCheckService when today has no sign-in yet; it signs in
 * when the auto check-in switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCheckServiceTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startInOfficeWifi_signsInAutomatically_onlyWithTheSwitchOn() throws Exception {
        CheckInSupport.connectWifi(CheckInSupport.OFFICE_BSSID, "Office");
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);

        // Started services are drained and any other service is skipped until AutoCheckService
        // turns up; null is returned when none is queued yet.
        Intent start = SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                while (next != null && !AutoCheckService.class.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                }
                return next;
            }
        });
        // The start intent carries the connected BSSID under "macAddress".
        assertEquals(CheckInSupport.OFFICE_BSSID, start.getStringExtra("macAddress"));
        // the switch is off (as installed): no sign-in
        Robolectric.buildService(AutoCheckService.class, start).create().startCommand(0, 1);
        AttendanceCardCheckActivity card = AttendanceCardCheckActivityTest.openCard();

        // clock-in screen → auto check-in → switch on → back; the next start signs in
        card.findViewById(R.id.btn_attendance_card_check_in_auto).performClick();
        AttendanceCardAutoCheckActivity auto = Robolectric.buildActivity(AttendanceCardAutoCheckActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        auto.findViewById(R.id.iv_auto_check_button).performClick();
        auto.onBackPressed();
        // Toggling the switch and going back must not add an attSign row for uid 2 by itself.
        assertTrue(CheckInSupport.rows(server, "attSign", "uid", "2").isEmpty());
        // Start id 2 reuses the same intent, now with the switch on.
        Robolectric.buildService(AutoCheckService.class, start).create().startCommand(0, 2);

        final PreferenceStore2 prefs = new PreferenceStore2(RuntimeEnvironment.getApplication());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Returns null until the check count reads "1".
                return "1".equals(prefs.getString("attendance_check_count")) ? Boolean.TRUE : null;
            }
        });
        List<JsonObject> signs = CheckInSupport.rows(server, "attSign", "uid", "2");
        assertEquals(1, signs.size());
        // The single row is expected to carry type "0" and is_auto "1".
        assertEquals("0", signs.get(0).get("type").getAsString());
        assertEquals("1", signs.get(0).get("is_auto").getAsString());
    }
}
