/*
 * Robolectric tests for the settings screen, which is opened from the "me" tab after signing in
 * against a stub server started before each test. Switches and dialog choices are changed through
 * the views. Persistence is then checked by reading PreferenceStore or by building a fresh
 * activity and reading its views back. The call-in type tests edit the server's member and
 * enterprise rows before the screen opens and poll the server or the screen's pendingList until
 * the change arrives. The log tests insert rows into the call log provider and count them after
 * each dialog answer.
 */
package com.obvaren.emicall.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.service.RefreshBackService;
import com.obvaren.emicall.ui.AppsSupport;
import com.obvaren.emicall.ui.ClearLogActivity;
import com.obvaren.emicall.ui.CrmSupport;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The settings screen of the "me" tab: switches and choices persist, the call-in type goes to the server, logs are cleared. */
@RunWith(RobolectricTestRunner.class)
public class PrefsMainActivityTest {
    private EnterpriseServer server;

    @Before
    public void startServer() {
        // Unlike the check-in tests, this starts the server directly; sign-in happens later in
        // openSettings.
        server = EnterpriseServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in and opens the settings from the "me" tab. */
    private ActivityController<PrefsMainActivity> openSettings() throws Exception {
        // Checks that the "me" tab row targets PrefsMainActivity, then builds the screen from that
        // exact intent. The controller is returned, not the activity, so callers can drive the
        // lifecycle.
        EmiSipHome home = AppsSupport.home(server);
        Intent intent = AppsSupport.openFromMeTab(home, R.id.system_setting);
        assertEquals(PrefsMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrefsMainActivity.class, intent).setup();
    }

    @Test
    public void switchesAndCallOutChoice_persist() throws Exception {
        ActivityController<PrefsMainActivity> controller = openSettings();
        PrefsMainActivity prefs = controller.get();
        // a member of call-in type 0 has no auto-answer row
        assertFalse(prefs.findViewById(R.id.set_auto_answer).isShown());
        ((ToggleButton) prefs.findViewById(R.id.auto_start_app)).setChecked(true);
        ((ToggleButton) prefs.findViewById(R.id.add_sub_group)).setChecked(true);
        ((ToggleButton) prefs.findViewById(R.id.tb_system_error)).setChecked(true);

        // performItemClick with a null view picks position 1 of the dialog's list directly, and
        // the row label must follow the choice.
        prefs.findViewById(R.id.set_call_out_type).performClick();
        ListView choices = (ListView) prefs.callOutDialog.findViewById(R.id.room_listview);
        choices.performItemClick(null, 1, 1);
        assertEquals(prefs.getString(R.string.call_out_type_1),
                ((TextView) prefs.findViewById(R.id.current_call_out_type)).getText().toString());
        // The screen is taken through pause, stop and destroy before the store is read, so the
        // checks cover everything it saved up to then.
        controller.pause().stop().destroy();

        PreferenceStore store = new PreferenceStore(prefs);
        // Position 1 is stored as set_call_mode 1. Checking the tb_system_error switch is expected
        // to leave log_level "4", where the default read is "1".
        assertEquals(1, store.getInt("set_call_mode", 0));
        assertEquals("4", store.getString("log_level", "1"));
        // A fresh screen with no intent must show the switches saved earlier. enable_qos was never
        // touched, so it stays off.
        PrefsMainActivity again = Robolectric.buildActivity(PrefsMainActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.auto_start_app)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.add_sub_group)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.enable_qos)).isChecked());

        // contact sync settings: automatic update and its interval
        again.findViewById(R.id.contact_setting).performClick();
        Intent contactsIntent = shadowOf(again).getNextStartedActivity();
        PrefsContactsActivity contacts = Robolectric.buildActivity(PrefsContactsActivity.class, contactsIntent).setup().get();
        ((ToggleButton) contacts.findViewById(R.id.enable_auto_update)).setChecked(true);
        contacts.findViewById(R.id.user_set_time).performClick();
        ((ListView) contacts.durationDialog.findViewById(R.id.duration_listview)).performItemClick(null, 1, 1);
        // The minutes are the text of entry 1 before "分", and the store holds milliseconds as a
        // string. For example, an entry reading "30分" would be stored as "1800000", which is 30 *
        // 60 * 1000.
        String minutes = contacts.durationEntries[1].substring(0, contacts.durationEntries[1].indexOf("分"));
        assertEquals(String.valueOf(Integer.parseInt(minutes) * 60 * 1000),
                store.getString(RefreshBackService.UPDATE_TIME_KEY, null));
        // A fresh contacts screen must show the same switch state and the same interval text.
        PrefsContactsActivity contactsAgain = Robolectric.buildActivity(PrefsContactsActivity.class).setup().get();
        assertTrue(((ToggleButton) contactsAgain.findViewById(R.id.enable_auto_update)).isChecked());
        assertEquals(contacts.updateTimeText.getText().toString(), contactsAgain.updateTimeText.getText().toString());
    }

    @Test
    public void callInType_isChosenFromTheServersList_andSaved() throws Exception {
        // The member starts with call-in type "1", and the enterprise allows "1", "2" and "4".
        CrmSupport.stored(server, "member", "number", "8001").get(0).addProperty("callintype", "1");
        JsonArray types = new JsonArray();
        types.add("1");
        types.add("2");
        types.add("4");
        CrmSupport.stored(server, "enterprise", "eid", "1001").get(0).add("callintypes", types);
        final PrefsMainActivity prefs = openSettings().get();
        // pendingList fills asynchronously from the server's list. The dialog is only opened once
        // all three types are in it.
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.pendingList != null && prefs.pendingList.size() == 3;
            }
        });
        prefs.findViewById(R.id.set_call_in_type).performClick();
        ListView choices = (ListView) prefs.callInTypeDialog.findViewById(R.id.room_listview);
        choices.performItemClick(null, 0, 0); // sorted from the server's list: 4 first
        // The choice is saved on the server, so the test polls the member row until it holds "4".
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "4".equals(SignedIn.memberField(server, "number", "8001", "callintype"));
            }
        });
        // type 4 has the auto-answer switch (the code hides its row from Android 5 on): it keeps its state
        prefs.findViewById(R.id.set_auto_answer).performClick();
        PrefsMainActivity again = Robolectric.buildActivity(PrefsMainActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.set_auto_answer)).isChecked());
    }

    @Test
    public void callInTypes_stillLoad_afterTheMainScreenWasClosed() throws Exception {
        JsonArray types = new JsonArray();
        types.add("1");
        types.add("2");
        types.add("4");
        CrmSupport.stored(server, "enterprise", "eid", "1001").get(0).add("callintypes", types);
        openSettings().pause().stop().destroy();
        // the user leaves the main screen with "back", starts the app again and opens the settings
        Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().pause().stop().destroy();
        final PrefsMainActivity prefs = Robolectric.buildActivity(PrefsMainActivity.class).setup().get();
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.pendingList != null && prefs.pendingList.size() == 3;
            }
        });
    }

    @Test
    public void clearCallLog_asksFirst_thenClearsCallsButNotMeetings() throws Exception {
        PrefsMainActivity prefs = openSettings().get();
        // One ordinary call row and one meeting row are inserted, so each clear action can be seen
        // removing exactly one of them.
        ContentValues call = new ContentValues();
        call.put("number", "8002");
        call.put("date", System.currentTimeMillis());
        prefs.getContentResolver().insert(CallLogContract.CONTENT_URI, call);
        ContentValues meeting = new ContentValues();
        meeting.put("number", "teleconf8001");
        meeting.put("account_id", "canceled"); // a cancelled meeting (what "clear meetings" removes)
        meeting.put("date", System.currentTimeMillis());
        prefs.getContentResolver().insert(CallLogContract.CONTENT_URI, meeting);

        prefs.findViewById(R.id.clear_log).performClick();
        Intent intent = shadowOf(prefs).getNextStartedActivity();
        ClearLogActivity clear = Robolectric.buildActivity(ClearLogActivity.class, intent).setup().get();
        clear.findViewById(R.id.clear_log).performClick();
        // Cancel must leave both rows. Confirm on "clear log" removes only the call, and confirm
        // on "clear meeting" removes the meeting.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertEquals(2, count(prefs));
        clear.findViewById(R.id.clear_log).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
        assertEquals(1, count(prefs));
        clear.findViewById(R.id.clear_meeting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
        assertEquals(0, count(prefs));
    }

    @Test
    public void clearData_asksFirst_thenSignsOutAndEmptiesTheDirectory() throws Exception {
        final PrefsMainActivity prefs = openSettings().get();
        // Cancel must keep contacts_download_finish, which sign-in left true. Confirm then signs
        // out and closes the screen.
        prefs.findViewById(R.id.account_set_clear_data_relativelayout).performClick();
        prefs.clearDialog.findViewById(R.id.txt_cancel).performClick();
        assertEquals(true, new PreferenceStore(prefs).getBoolean("contacts_download_finish", false));
        prefs.findViewById(R.id.account_set_clear_data_relativelayout).performClick();
        prefs.clearDialog.findViewById(R.id.txt_confirm).performClick();
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.isFinishing();
            }
        });
        // The default is true here, so the check passes only when the flag is stored as false and
        // not merely absent. The username must be gone, so the default null comes back.
        assertFalse(new PreferenceStore(prefs).getBoolean("contacts_download_finish", true));
        assertEquals(null, new PreferenceStore(prefs).getString("username", null));
    }

    /**
     * Counts every row in the call log provider. The cursor is closed in finally, even when
     * getCount throws.
     */
    private static int count(PrefsMainActivity prefs) {
        Cursor c = prefs.getContentResolver().query(CallLogContract.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
