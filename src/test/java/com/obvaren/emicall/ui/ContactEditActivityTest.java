package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The administrator edits a member's roles; the change is saved to the server. */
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
    public void admin_grantsMeetingRole_savedToServer() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        ContactItem han = WebContactInfo.getInstance().getContactByAccount("8003");
        assertEquals("0", SignedIn.memberField(server, "number", "8003", "allow_invite_meeting"));

        // as ContactDetailActivity's edit entry opens it
        Intent intent = new Intent();
        intent.putExtra("ContactItem", han);
        final ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.tbtn_meeting).performClick();
        edit.findViewById(R.id.contact_save).performClick();

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing() ? Boolean.TRUE : null;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("1", SignedIn.memberField(server, "number", "8003", "allow_invite_meeting"));
    }
}
