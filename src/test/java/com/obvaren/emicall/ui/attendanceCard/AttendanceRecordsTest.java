/*
 * Robolectric tests for the attendance history screen and the admin's statistics screens against a
 * signed-in stub server. The JVM's default time zone is set so that the current moment is 07:xx
 * local time, which makes any sign-in made now an on-time one. Sign-ins are made either through
 * the card screen or by calling WebService directly, and are confirmed by polling the stub's
 * attSign rows. SignedIn.waitFor's callables return null while the condition does not hold and
 * Boolean.TRUE once it does. The statistics tests tap a computed point in the month view and
 * follow a group into its member list.
 */
package com.obvaren.emicall.ui.attendanceCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Attendance history (this month and the two before) and the admin's statistics. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRecordsTest {
    /**
     * A new stub per test, from SignedIn.startServer.
     */
    private EnterpriseServer server;

    /** The office (phone and server) is where it is 7 in the morning now: a sign-in is before the rule's 09:00. */
    private static final TimeZone OFFICE = new SimpleTimeZone(
            (int) ((7 - System.currentTimeMillis() / 3600000L % 24) * 3600000L), "Office");

    @Before
    public void startServer() throws Exception {
        // This JVM-wide default is set before the server starts, so the app and the stub read
        // times in the same zone.
        TimeZone.setDefault(OFFICE);
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the logged-in user in at the office Wi-Fi through the app's server call. */
    private void signInAtOffice(final String uid) throws Exception {
        AttendanceAddr wifi = new AttendanceAddr();
        wifi.setMac_addr(CheckInSupport.OFFICE_BSSID);
        wifi.setWifi_name("Office");
        // Submits with zero coordinates, no other details and the office Wi-Fi's BSSID, the same
        // way the app does; the test then waits for the stub to record a row for this uid.
        WebService.submitAttendanceSign(0, 0, null, wifi, null, null);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return CheckInSupport.rows(server, "attSign", "uid", uid).isEmpty() ? null : Boolean.TRUE;
            }
        });
    }

    private static void waitForRows(final ListView list) throws Exception {
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A list counts as loaded once it has an adapter with at least one row.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void history_afterAnOnTimeSignIn_showsItsDayAndTime_andNoLateness() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        // The phone reports a connection to the office BSSID, so the card's sign-in is made at the
        // office.
        CheckInSupport.connectWifi(CheckInSupport.OFFICE_BSSID, "Office");
        AttendanceCardCheckActivity card = AttendanceCardCheckActivityTest.openCard();
        card.signInButton.performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return CheckInSupport.rows(server, "attSign", "uid", "2").isEmpty() ? null : Boolean.TRUE;
            }
        });

        card.findViewById(R.id.btn_attendance_card_check_in_records).performClick();
        AttendanceCheckInQueryActivity history = Robolectric.buildActivity(AttendanceCheckInQueryActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_attendance_query_listview);
        waitForRows(list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The stub stores sign-in time in seconds, so it is multiplied by 1000 to build the Date
        // the row is compared with.
        Date signedIn = new Date(1000L * Long.parseLong(CheckInSupport.rows(server, "attSign", "uid", "2").get(0).get("time").getAsString()));
        // The date must read as month, month word, day, day word and full weekday, in the default
        // zone set above.
        assertEquals(new SimpleDateFormat("MM" + history.getString(R.string.month) + "dd" + history.getString(R.string.day) + "EEEE").format(signedIn),
                ((TextView) row.findViewById(R.id.attendance_date)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(signedIn), ((TextView) row.findViewById(R.id.attendance_time_checkin)).getText().toString());
        assertEquals(history.getString(R.string.normal), ((TextView) row.findViewById(R.id.attendance_status_checkin)).getText().toString());
        // With only a sign-in and no sign-out, the checkout part of the row stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.attendance_container_checkout).getVisibility());
    }

    @Test
    public void history_leftWhileLoading_thenOpenedAgain_showsItsOwnWaitBox() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        AttendanceCardCheckActivity card = AttendanceCardCheckActivityTest.openCard();
        // the screen is opened and left before the month arrives (the stub server answers at once, so
        // the main looper is not run in between): back closes the wait box, the back button the screen
        card.findViewById(R.id.btn_attendance_card_check_in_records).performClick();
        // The activity is built by hand, without setup's visible step, and with no looper idling,
        // so the month request has not been answered when the screen is left.
        ActivityController<AttendanceCheckInQueryActivity> left = Robolectric.buildActivity(
                AttendanceCheckInQueryActivity.class, shadowOf(card).getNextStartedActivity())
                .create().start().postCreate(null).resume();
        Dialog firstWait = ShadowDialog.getLatestDialog();
        assertTrue(firstWait.isShowing());
        // Back on the wait box only closes the box; the screen's own back button then finishes the
        // screen.
        firstWait.onBackPressed();
        left.get().findViewById(R.id.btn_check_in_query_back).performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();

        card.findViewById(R.id.btn_attendance_card_check_in_records).performClick();
        Robolectric.buildActivity(AttendanceCheckInQueryActivity.class, shadowOf(card).getNextStartedActivity())
                .create().start().postCreate(null).resume();
        // the new screen waits in a box of its own, not in the one of the screen that has gone
        final Dialog wait = ShadowDialog.getLatestDialog();
        // The second screen must show a different dialog object, and that dialog must close once
        // its own data arrives.
        assertNotSame(firstWait, wait);
        assertTrue(wait.isShowing());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wait.isShowing() ? null : Boolean.TRUE;
            }
        });
    }

    @Test
    public void statistics_dayPickedInTheMonthView_showsThatDaysGroups() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        AttendanceStatisticActivity statistics = Robolectric.buildActivity(AttendanceStatisticActivity.class).setup().get();
        final ListView groups = (ListView) statistics.findViewById(R.id.lv_statistic);
        waitForRows(groups);

        statistics.findViewById(R.id.tv_date_hint).performClick();
        // Idling lets the month view lay out, so its width and height are known for the tap below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.obvaren.emicall.widgets.calendarview.DayPickerView month =
                (com.obvaren.emicall.widgets.calendarview.DayPickerView) statistics.findViewById(R.id.simple_month_view);
        assertEquals(View.GONE, statistics.findViewById(R.id.wcvCalendar).getVisibility());

        // the first of this month: the first row, in its weekday's column, under the month's name
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        // Columns count from Sunday as 0, so a month starting on a Wednesday puts day one in
        // column 3.
        int column = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int header = (int) (40 * statistics.getResources().getDisplayMetrics().density);
        // Rows are the ceiling of (column + days) / 7. E.g. column 3 and 31 days give (3 + 31 + 6)
        // / 7 = 5.
        int rows = (column + first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
        // Aims at the centre of the column and the middle of the first row below the 40 dp header.
        // E.g. at a width of 700 and column 3, x = 3.5 × 700 / 7 = 350.
        float x = (column + 0.5f) * month.getWidth() / 7f;
        float y = header + (month.getHeight() - header) / (float) rows / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, make one tap.
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));

        // The start of the first of the month in the default zone, the value the first group's
        // timestamp must equal once the day's groups have loaded.
        final long dayOne = new org.joda.time.LocalDate(first.getTimeInMillis()).toDateTimeAtStartOfDay().getMillis();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getCount() > 0
                        && ((com.obvaren.emicall.models.StatisticsGroup) groups.getAdapter().getItem(0)).timestamp == dayOne
                        ? Boolean.TRUE : null;
            }
        });
        // After the pick the week calendar returns and the hint shows the picked month as yyyy-MM.
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.wcvCalendar).getVisibility());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM").format(first.getTime()),
                ((TextView) statistics.findViewById(R.id.tv_date_hint)).getText().toString());
    }

    @Test
    public void statistics_groupOfTheDay_opensItsMembers() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // The admin (uid 1) signs in, so the day's statistics include this sign-in.
        signInAtOffice("1");

        AttendanceStatisticActivity statistics = Robolectric.buildActivity(AttendanceStatisticActivity.class).setup().get();
        ListView groups = (ListView) statistics.findViewById(R.id.lv_statistic);
        waitForRows(groups);
        View row = groups.getAdapter().getView(0, null, groups);
        // a name over 11 characters is cut to its first 10
        assertEquals("Office hou" + statistics.getString(R.string.more_dot) + "( 3" + statistics.getString(R.string.person) + " )",
                ((TextView) row.findViewById(R.id.tv_department_name)).getText().toString());

        row.findViewById(R.id.layout_attendance_detail).performClick();
        Intent open = shadowOf(statistics).getNextStartedActivity();
        // The detail screen is opened for the group with id 1.
        assertEquals(1L, open.getLongExtra("statistics_id", -1));
        StatisticsDetailActivity detail = Robolectric.buildActivity(StatisticsDetailActivity.class, open).setup().get();
        // the screen picks the day in its week calendar 50 ms after it opens
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        ListView members = (ListView) detail.findViewById(R.id.lv_attendance_detail);
        waitForRows(members);
        // The group shown on the row has 3 people, and the detail list must have the same 3.
        assertEquals(3, members.getAdapter().getCount());
    }
}
