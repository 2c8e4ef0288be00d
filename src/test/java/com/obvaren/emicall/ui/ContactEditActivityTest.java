/*
 * Takes the administrator from a contact's detail, through its settings dialog, into the edit
 * screen. There the test grants both meeting rights, picks a second number and a call permission,
 * saves, and checks each field the server stores for member 8003. It then opens the detail again,
 * which must show the video meeting right that arrived with the re-sync after the save, and
 * refreshes that detail to check that the value stays. Opening the detail reuses
 * ContactDetailActivityTest.open, and pick selects a dialog list entry by its text.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The administrator edits a member's roles, second number and call permission from the detail; the change is saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditActivityTest {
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
    public void admin_setsRoleSecondNumberAndPermission_savedToServer() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // Checking the starting value makes the later "1" proof that the save changed it.
        assertEquals("0", SignedIn.memberField(server, "number", "8003", "allow_invite_meeting"));

        // contact detail -> edit
        ContactDetailActivity detail = ContactDetailActivityTest.open("8003");
        detail.findViewById(R.id.btn_set_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_user).performClick();
        // Robolectric records the start instead of creating the edit screen, so the test builds it
        // from the recorded intent to get the same extras.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        final ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
        // Each click flips a toggle, so allow_invite_meeting, shown above as "0", has to end up
        // "1".
        edit.findViewById(R.id.tbtn_meeting).performClick();
        edit.findViewById(R.id.tbtn_video_meeting).performClick();

        // a free direct number from the server as second number, and long-distance call permission
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.secondNoList.contains("02586001102") ? Boolean.TRUE : null;
            }
        });
        edit.findViewById(R.id.rl_details_secondno).performClick();
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.room_listview), "02586001102");
        edit.findViewById(R.id.rl_details_permission).performClick();
        // The permission is picked by its localized label; the server then stores it as "2".
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.duration_listview), edit.getString(R.string.permission_2));

        edit.findViewById(R.id.contact_save).performClick();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing() ? Boolean.TRUE : null;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("1", SignedIn.memberField(server, "number", "8003", "allow_invite_meeting"));
        assertEquals("02586001102", SignedIn.memberField(server, "number", "8003", "outside_callnumber"));
        assertEquals("2", SignedIn.memberField(server, "number", "8003", "permission"));
        assertEquals("1", SignedIn.memberField(server, "number", "8003", "allow_mibevo_meeting"));
        // the detail opened again shows what the re-sync after the save brought, and so after its own refresh
        final ContactDetailActivity again = ContactDetailActivityTest.open("8003");
        TextView video = (TextView) again.findViewById(R.id.tv_video_meeting_permission);
        assertEquals(edit.getString(R.string.contact_privilege_yes), video.getText().toString());
        again.findViewById(R.id.btn_set_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_user).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The loop ends when the refresh's loading dialog has closed, so the assert below
                // reads the value after the detail's own refresh and not only after the re-sync.
                return again.loadingDialog.isShowing() ? null : Boolean.TRUE;
            }
        });
        assertEquals(edit.getString(R.string.contact_privilege_yes), video.getText().toString());
    }

    /**
     * Compares the String.valueOf text of each adapter item with text, and clicks the first match
     * with no view and with position and id both i. If no item matches, the test fails with an
     * AssertionError naming the text.
     */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }
}
