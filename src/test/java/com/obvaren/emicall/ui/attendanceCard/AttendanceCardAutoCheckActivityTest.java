/*
 * Signs in a member, opens the clock-in screen and waits for its check-in time, then builds the
 * auto-check screen from the intent that screen started. The test picks a 15-minute reminder on
 * the wheel dialog, turns auto check on and leaves with back. It then waits for a calendar
 * reminder insert and checks the saved preferences. A calendar id is saved beforehand, so the
 * reminder has a calendar to go to.
 */
package com.obvaren.emicall.ui.attendanceCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.CalendarContract;

import com.obvaren.emicall.R;
import com.obvaren.emicall.date.WheelView;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.PreferenceStore2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Auto check-in switch and the reminder lead time, opened from the clock-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCardAutoCheckActivityTest {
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
    public void reminderMinutesAndAutoSwitch_areSaved_andTheReminderGoesToTheCalendar() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        CalendarPrefs.saveCalendarId(RuntimeEnvironment.getApplication(), 1L);
        final AttendanceCardCheckActivity card = Robolectric.buildActivity(AttendanceCardCheckActivity.class).setup().get();
        // The first-open tip dialog has to be dismissed through its button before the rule loads.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fist_enter_dialog).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card.checkInTime != null ? Boolean.TRUE : null;
            }
        });
        card.autoCheckButton.performClick();
        // Built from the exact intent the card started, so it carries the card's extras; start
        // hour 9 shows that the rule's start time came through.
        AttendanceCardAutoCheckActivity auto = Robolectric.buildActivity(AttendanceCardAutoCheckActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        assertEquals(9, auto.startHour);

        auto.findViewById(R.id.rl_sign_in_clock).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(15);
        picker.findViewById(R.id.btn_positive).performClick();
        assertEquals("15" + auto.getString(R.string.remind_minute), auto.signInClockText.getText().toString());

        auto.findViewById(R.id.iv_auto_check_button).performClick();
        // The preferences and the reminder are checked only after the screen is left with back.
        auto.onBackPressed();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Scans every insert the shadow resolver recorded for a Reminders row with MINUTES
                // 15, ignoring all other inserts.
                for (ShadowContentResolver.InsertStatement insert : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
                    if (CalendarContract.Reminders.CONTENT_URI.equals(insert.getUri())
                            && Integer.valueOf(15).equals(insert.getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES))) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }
        });
        PreferenceStore2 prefs = new PreferenceStore2(auto);
        assertEquals(Integer.valueOf(15), prefs.getInt("start_alarm_interval"));
        // The auto-check switch is stored as the string "1", not as a boolean.
        assertEquals("1", prefs.getString("isAutoCheck"));
    }
}
