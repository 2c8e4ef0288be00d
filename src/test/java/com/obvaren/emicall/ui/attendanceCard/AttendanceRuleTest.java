/*
 * Drives the attendance-rule screens under Robolectric against a stub enterprise server, then
 * checks what the server stored. Each test signs in, clicks through the screens, and builds each
 * sub-screen from the intent its parent just started. It hands that sub-screen's result back with
 * receiveResult on the same intent, so the order click, getNextStartedActivity, build,
 * receiveResult has to be kept. Screens load and save off the main flow, so SignedIn.waitFor polls
 * a callable until it returns non-null before any step that needs the loaded or saved state.
 */
package com.obvaren.emicall.ui.attendanceCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Attendance rules: an admin creates, edits and deletes them; a member reads his own. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRuleTest {
    /**
     * Started before each test and stopped after it; groupsNamed reads this instance's store.
     */
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Re-queries the attGroup table on every call, matching agName exactly, so the polls below see
     * rows written after the click that saves.
     */
    private List<JsonObject> groupsNamed(String name) throws Exception {
        return CheckInSupport.rows(server, "attGroup", "agName", name);
    }

    @Test
    public void admin_createsRule_withNameMemberPlaceAndWifi() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // The activity is built in new-rule mode by way of the "model" extra, after the admin is
        // signed in on the line above.
        final NewAttendanceRuleActivity rule = Robolectric.buildActivity(NewAttendanceRuleActivity.class,
                new Intent().putExtra("model", "new_attendance_rule_mode")).setup().get();

        rule.findViewById(R.id.rl_attendance_name).performClick();
        // This pops the intent the click started; passing the same intent to receiveResult lets
        // the rule screen match the result to its request.
        Intent nameRequest = shadowOf(rule).getNextStartedActivity();
        AttendanceNameEditActivity nameEdit = Robolectric.buildActivity(AttendanceNameEditActivity.class, nameRequest).setup().get();
        ((EditText) nameEdit.findViewById(R.id.et_attendance_name)).setText("Field team");
        nameEdit.findViewById(R.id.btn_attendance_ok).performClick();
        shadowOf(rule).receiveResult(nameRequest, Activity.RESULT_OK, shadowOf(nameEdit).getResultIntent());

        rule.findViewById(R.id.rl_attendance_members).performClick();
        // The member picker is never built; its result is faked with extension 8004, which the
        // poll and the uid assert below expect the screen to turn into uid "4".
        ArrayList<String> people = new ArrayList<String>();
        people.add("8004");
        shadowOf(rule).receiveResult(shadowOf(rule).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_people", people));

        rule.findViewById(R.id.rl_attendance_add_place).performClick();
        // The place picker's reply is faked with result code 1 plus address and coordinates; the
        // new place row is then the first child of the place container.
        shadowOf(rule).receiveResult(shadowOf(rule).getNextStartedActivity(), 1, new Intent()
                .putExtra("SEND_ADDRESS", "2 Harbour Road").putExtra("SEND_LATITUDE", 32.05).putExtra("SEND_LONGITUDE", 118.78));
        LinearLayout place = (LinearLayout) ((LinearLayout) rule.findViewById(R.id.ll_tofillin_addplaceitem)).getChildAt(0);
        place.findViewById(R.id.rl_attendance_range).performClick();
        Intent rangeRequest = shadowOf(rule).getNextStartedActivity();
        AttendanceRangeActivity range = Robolectric.buildActivity(AttendanceRangeActivity.class, rangeRequest).setup().get();
        shadowOf((ListView) range.findViewById(R.id.lv_attendance_range)).performItemClick(3); // 200 m
        range.findViewById(R.id.tv_attendance_ok).performClick();
        // The range screen's own result code and intent are passed back, so the stored valid_range
        // of "200" comes from its list pick.
        shadowOf(rule).receiveResult(rangeRequest, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());

        rule.findViewById(R.id.rl_attendance_add_wifi).performClick();
        shadowOf(rule).receiveResult(shadowOf(rule).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("wifiName", "Harbour").putExtra("wifiMac", "02:00:00:00:00:09"));

        // Saving before memberUids reads "4" could send the rule without its member, so the OK
        // click waits for it.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "4".equals(rule.memberUids) ? Boolean.TRUE : null;
            }
        });
        rule.findViewById(R.id.tv_attendance_ok).performClick();
        // "effective now" is the dialog's cancel button
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_my_alert_dialog_cancel).performClick();

        // The poll asks for exactly one row, so a save that created two rules with this name would
        // never stop it.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return groupsNamed("Field team").size() == 1 ? Boolean.TRUE : null;
            }
        });
        JsonObject created = groupsNamed("Field team").get(0);
        assertEquals("4", created.get("uid").getAsString());
        assertTrue(created.get("location").getAsString().contains("\"valid_range\":\"200\""));
        assertTrue(created.get("mac_addr").getAsString().contains("02:00:00:00:00:09"));
        // The test sets no start time, so the "08:30" checked here is whatever the screen fills in
        // by itself.
        assertTrue(created.get("work_plan").getAsString().contains("\"work_start\":\"08:30\""));
    }

    @Test
    public void admin_deletesRule_fromTheSettingsList() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        final AttendanceSettingsActivity settings = Robolectric.buildActivity(AttendanceSettingsActivity.class,
                new Intent().putExtra("model", "new_attendance_rule_mode")).setup().get();
        final ListView list = (ListView) settings.findViewById(R.id.lv_attendance_list);
        // The list fills asynchronously; clicking item 0 before the adapter has rows would open
        // nothing.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0 ? Boolean.TRUE : null;
            }
        });
        shadowOf(list).performItemClick(0);
        NewAttendanceRuleActivity edit = Robolectric.buildActivity(NewAttendanceRuleActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The first row is expected to be the seeded "Office hours" rule, which the delete below
        // removes.
        assertEquals("Office hours", ((TextView) edit.findViewById(R.id.tv_attendance_name_display)).getText().toString());

        edit.findViewById(R.id.btn_delete_rule).performClick();
        // Unlike the save dialogs, deletion goes through the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_my_alert_dialog_confirm).performClick();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return groupsNamed("Office hours").isEmpty() ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void member_readsHisRule() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        final AttendanceCardCheckActivity card = Robolectric.buildActivity(AttendanceCardCheckActivity.class).setup().get();
        // The card shows a first-entry dialog that is dismissed before its data is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fist_enter_dialog).performClick();
        // A non-null checkInTime is taken as the sign that the card has loaded the member's rule.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card.checkInTime != null ? Boolean.TRUE : null;
            }
        });

        // Tapping the location text starts the member's read-only rule screen, built from that
        // intent.
        card.locationText.performClick();
        MyAttendanceRuleActivity mine = Robolectric.buildActivity(MyAttendanceRuleActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();

        // These values are the seeded rule's name, start time, first place and first Wi-Fi name.
        assertEquals("Office hours", ((TextView) mine.findViewById(R.id.tv_attendance_name_display)).getText().toString());
        assertEquals("09:00", ((TextView) mine.findViewById(R.id.tv_attendance_start_time_display)).getText().toString());
        LinearLayout places = (LinearLayout) mine.findViewById(R.id.ll_tofillin_addplaceitem);
        assertEquals("Head office", ((TextView) places.getChildAt(0).findViewById(R.id.tv_attendance_place)).getText().toString());
        LinearLayout wifis = (LinearLayout) mine.findViewById(R.id.ll_new_rule_addwifi);
        assertEquals("Office", ((TextView) wifis.getChildAt(0).findViewById(R.id.tv_attendance_wifi)).getText().toString());
    }

    @Test
    public void admin_editsRule_nameTimeAndWeekdays_keepingMembersPlaceAndWifi() throws Exception {
        // This helper opens the first rule, renames it and waits for its members, so the steps
        // below edit a fully loaded rule.
        final NewAttendanceRuleActivity edit = renameFirstRule("Day shift");

        // work starts at 08:45, and on Saturdays too
        edit.findViewById(R.id.rl_attendance_start_time).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((com.obvaren.emicall.date.WheelView) picker.findViewById(R.id.hour)).setCurrentItem(8);
        ((com.obvaren.emicall.date.WheelView) picker.findViewById(R.id.min)).setCurrentItem(45);
        // Wheel items 8 and 45 show as "08:45", so each wheel's index equals the hour or minute it
        // picks.
        picker.findViewById(R.id.btn_positive).performClick();
        assertEquals("08:45", ((android.widget.TextView) edit.findViewById(R.id.tv_attendance_start_time_display)).getText().toString());
        edit.findViewById(R.id.rl_attendance_date).performClick();
        Intent daysRequest = shadowOf(edit).getNextStartedActivity();
        AttendanceDatePickActivity days = Robolectric.buildActivity(AttendanceDatePickActivity.class, daysRequest).setup().get();
        // The assertion at the end expects this pick, item 5, to add the "w-6" day with the new
        // start time.
        shadowOf((ListView) days.findViewById(R.id.lv_attendance_date)).performItemClick(5);
        days.findViewById(R.id.tv_attendance_ok).performClick();
        // The day picker's result code and intent go back on the request intent, the same way as
        // the name screen's.
        shadowOf(edit).receiveResult(daysRequest, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());

        edit.findViewById(R.id.tv_attendance_ok).performClick();
        // "effective now" is the dialog's cancel button
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_my_alert_dialog_cancel).performClick();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return groupsNamed("Day shift").size() == 1 ? Boolean.TRUE : null;
            }
        });
        // Renaming replaces the old name rather than adding a second rule beside it.
        assertTrue(groupsNamed("Office hours").isEmpty());
        JsonObject renamed = groupsNamed("Day shift").get(0);
        // The id stays "1", so the edit updated the seeded row in place.
        assertEquals("1", renamed.get("id").getAsString());
        // Members, place and Wi-Fi were left untouched, and all three must survive the save
        // unchanged.
        assertEquals("1,2,3", renamed.get("uid").getAsString());
        assertTrue(renamed.get("location").getAsString().contains("Head office"));
        assertTrue(renamed.get("mac_addr").getAsString().contains(CheckInSupport.OFFICE_BSSID));
        String plan = renamed.get("work_plan").getAsString();
        // The whole entry is matched, so start 08:45 and off 18:00 must sit on the w-6 day
        // together.
        assertTrue(plan, plan.contains("{\"h_day\":\"w-6\",\"work_start\":\"08:45\",\"work_off\":\"18:00\"}"));
        // The existing w-1 day must still be in the plan next to the added one.
        assertTrue(plan, plan.contains("\"h_day\":\"w-1\""));
    }

    /** Opens the first rule of the settings list as the admin and renames it on the name screen. */
    private NewAttendanceRuleActivity renameFirstRule(String name) throws Exception {
        // Settings is opened in the same mode as on the create screen, with the admin signed in.
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        AttendanceSettingsActivity settings = Robolectric.buildActivity(AttendanceSettingsActivity.class,
                new Intent().putExtra("model", "new_attendance_rule_mode")).setup().get();
        final ListView list = (ListView) settings.findViewById(R.id.lv_attendance_list);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0 ? Boolean.TRUE : null;
            }
        });
        shadowOf(list).performItemClick(0);
        final NewAttendanceRuleActivity edit = Robolectric.buildActivity(NewAttendanceRuleActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.rl_attendance_name).performClick();
        Intent nameRequest = shadowOf(edit).getNextStartedActivity();
        AttendanceNameEditActivity nameEdit = Robolectric.buildActivity(AttendanceNameEditActivity.class, nameRequest).setup().get();
        ((EditText) nameEdit.findViewById(R.id.et_attendance_name)).setText(name);
        nameEdit.findViewById(R.id.btn_attendance_ok).performClick();
        shadowOf(edit).receiveResult(nameRequest, Activity.RESULT_OK, shadowOf(nameEdit).getResultIntent());
        // The rule's members load after the screen opens; returning earlier would let a caller's
        // save go out before memberUids is filled, and the later checks on kept members would
        // fail.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.memberUids != null && !edit.memberUids.isEmpty() ? Boolean.TRUE : null;
            }
        });
        return edit;
    }

    @Test
    public void admin_renamesRule_keepingItsWeekdays() throws Exception {
        // This rewrites the first "Office hours" row so its plan lists only w-6 at 09:00, which
        // the rename below is expected to keep.
        groupsNamed("Office hours").get(0).addProperty("work_plan",
                "{\"work_time\":[{\"h_day\":\"w-6\",\"work_start\":\"09:00\",\"work_off\":\"18:00\"}]}");
        // The rename flow is the same as in the edit test, but here nothing else changes before
        // the save.
        NewAttendanceRuleActivity edit = renameFirstRule("Weekend desk");
        edit.findViewById(R.id.tv_attendance_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_my_alert_dialog_cancel).performClick();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return groupsNamed("Weekend desk").size() == 1 ? Boolean.TRUE : null;
            }
        });
        String plan = groupsNamed("Weekend desk").get(0).get("work_plan").getAsString();
        // A rename alone must keep the plan's w-6 day.
        assertTrue(plan, plan.contains("\"h_day\":\"w-6\""));
        // It must not bring back a w-1 day that was removed from the plan.
        assertTrue(plan, !plan.contains("\"h_day\":\"w-1\""));
    }
}
