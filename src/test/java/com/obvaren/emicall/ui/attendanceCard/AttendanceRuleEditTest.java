package com.obvaren.emicall.ui.attendanceCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Attendance rules: an admin edits one from the settings list (name, start time, weekdays). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRuleEditTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<JsonObject> groupsNamed(String name) throws Exception {
        return CheckInSupport.rows(server, "attGroup", "agName", name);
    }

    @Test
    public void admin_editsRule_nameTimeAndWeekdays_keepingMembersPlaceAndWifi() throws Exception {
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
        ((EditText) nameEdit.findViewById(R.id.et_attendance_name)).setText("Day shift");
        nameEdit.findViewById(R.id.btn_attendance_ok).performClick();
        shadowOf(edit).receiveResult(nameRequest, Activity.RESULT_OK, shadowOf(nameEdit).getResultIntent());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.memberUids != null && !edit.memberUids.isEmpty() ? Boolean.TRUE : null;
            }
        });

        // work starts at 08:45, and on Saturdays too
        edit.findViewById(R.id.rl_attendance_start_time).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((com.obvaren.emicall.date.WheelView) picker.findViewById(R.id.hour)).setCurrentItem(8);
        ((com.obvaren.emicall.date.WheelView) picker.findViewById(R.id.min)).setCurrentItem(45);
        picker.findViewById(R.id.btn_positive).performClick();
        assertEquals("08:45", ((android.widget.TextView) edit.findViewById(R.id.tv_attendance_start_time_display)).getText().toString());
        edit.findViewById(R.id.rl_attendance_date).performClick();
        Intent daysRequest = shadowOf(edit).getNextStartedActivity();
        AttendanceDatePickActivity days = Robolectric.buildActivity(AttendanceDatePickActivity.class, daysRequest).setup().get();
        shadowOf((ListView) days.findViewById(R.id.lv_attendance_date)).performItemClick(5);
        days.findViewById(R.id.tv_attendance_ok).performClick();
        shadowOf(edit).receiveResult(daysRequest, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());

        edit.findViewById(R.id.tv_attendance_ok).performClick();
        // "effective now" is the dialog's cancel button
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_my_alert_dialog_cancel).performClick();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return groupsNamed("Day shift").size() == 1 ? Boolean.TRUE : null;
            }
        });
        assertTrue(groupsNamed("Office hours").isEmpty());
        JsonObject renamed = groupsNamed("Day shift").get(0);
        assertEquals("1", renamed.get("id").getAsString());
        assertEquals("1,2,3", renamed.get("uid").getAsString());
        assertTrue(renamed.get("location").getAsString().contains("Head office"));
        assertTrue(renamed.get("mac_addr").getAsString().contains(CheckInSupport.OFFICE_BSSID));
        String plan = renamed.get("work_plan").getAsString();
        assertTrue(plan, plan.contains("{\"h_day\":\"w-6\",\"work_start\":\"08:45\",\"work_off\":\"18:00\"}"));
        assertTrue(plan, plan.contains("\"h_day\":\"w-1\""));
    }
}
