package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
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

/** The administrator edits a member's roles, second number and call permission; the change is saved to the server. */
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
        ContactItem han = WebContactInfo.getInstance().getContactByAccount("8003");
        assertEquals("0", SignedIn.memberField(server, "number", "8003", "allow_invite_meeting"));

        // as ContactDetailActivity's edit entry opens it
        Intent intent = new Intent();
        intent.putExtra("ContactItem", han);
        final ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.tbtn_meeting).performClick();

        // a free direct number from the server as second number, and long-distance call permission
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.secondNoList.contains("02586001102") ? Boolean.TRUE : null;
            }
        });
        edit.findViewById(R.id.rl_details_secondno).performClick();
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.room_listview), "02586001102");
        edit.findViewById(R.id.rl_details_permission).performClick();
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
    }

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
