/*
 * Tests the clock-in screen against the test server. openCard builds the screen, taps the
 * first-open tip button and waits until the 09:00–18:00 rule shows. One test puts the phone on the
 * office Wi-Fi at 10:00 on a Monday, expects the late and early confirmations, and then expects
 * sign rows of type 0 and 1 on the server. The other places the phone away from the place with no
 * Wi-Fi connected and expects the out-of-range text with both buttons disabled.
 */
package com.obvaren.emicall.ui.attendanceCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Attendance clock-in (apps tab → attendance card): the rule loads, sign in and sign out. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCardCheckActivityTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the clock-in screen the first time: the tip dialog's button loads the rule. */
    public static AttendanceCardCheckActivity openCard() throws Exception {
        final AttendanceCardCheckActivity card = Robolectric.buildActivity(AttendanceCardCheckActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fist_enter_dialog).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The start time is polled because the rule arrives asynchronously, and the end
                // time is checked once after it.
                return "09:00".equals(card.workStartText.getText().toString()) ? Boolean.TRUE : null;
            }
        });
        assertEquals("18:00", card.workEndText.getText().toString());
        return card;
    }

    /**
     * Checks the newest dialog's text against the message and then confirms it, so it must run
     * right after the click that opens that dialog.
     */
    private static void confirmLatestDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_my_alert_dialog_text)).getText().toString());
        dialog.findViewById(R.id.rl_my_alert_dialog_confirm).performClick();
    }

    private void waitForSign(final String type) throws Exception {
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits until the server holds exactly one attSign row of the type, so a second
                // row of the same type keeps it waiting.
                return CheckInSupport.rows(server, "attSign", "type", type).size() == 1 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void inOfficeWifi_lateSignInAndEarlySignOut_areConfirmedAndStored() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        CheckInSupport.connectWifi(CheckInSupport.OFFICE_BSSID, "Office");
        // 10:00 is after the 09:00 start, so the sign-in counts as late, and a sign-out before
        // 18:00 counts as early.
        CheckInSupport.appClockOnMondayAt(10, 0);
        final AttendanceCardCheckActivity card = openCard();

        card.signInButton.performClick();
        confirmLatestDialog(card.getString(R.string.sign_in_late_tip));
        // Type "0" is the sign-in row and "1" the sign-out row.
        waitForSign("0");
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Sign-out is tried only after the sign-in layout has become visible.
                return card.signInLayout.getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
            }
        });

        card.signOutButton.performClick();
        confirmLatestDialog(card.getString(R.string.sign_out_early_tip));
        waitForSign("1");
        // The sign-out row carries uid 2, the member signed in above.
        assertEquals("2", CheckInSupport.rows(server, "attSign", "type", "1").get(0).get("uid").getAsString());
    }

    @Test
    public void awayFromThePlaceAndItsWifi_signInIsRefused() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        // A fixed position given as "latitude,longitude" text; no Wi-Fi is connected in this test.
        CheckInSupport.phoneAt("31.230000,121.470000");
        final AttendanceCardCheckActivity card = openCard();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card.getString(R.string.not_in_range).equals(card.locationText.getText().toString()) ? Boolean.TRUE : null;
            }
        });
        assertFalse(card.signInButton.isEnabled());
        assertFalse(card.signOutButton.isEnabled());
    }
}
