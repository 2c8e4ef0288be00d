/*
 * Drives the contact detail screen under Robolectric against a stub enterprise server that each
 * test starts before signing in and stops afterwards. The helper open builds the screen from a
 * contact in the directory synced at sign-in, with the extras the list passes, and
 * ContactEditActivityTest reuses it. One test reads the shown name, mobile and email and checks
 * the intents the call, email, SMS and chat actions start. The other changes a stored member on
 * the server and waits for the app's refresh to show it, then deletes a second member through a
 * confirm dialog.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.messages.MessageActivity;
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

/** A directory contact's detail screen: its numbers and what can be done from it. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test keeps a member that one test changes or deletes out of the
        // next test.
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        // JUnit runs @After methods after every test, including a failed one.
        server.stop();
    }

    /** Opened the way the contact list opens it (ContactListClickListener / search result). */
    static ContactDetailActivity open(String number) {
        // The contact must already be in the synced directory; an unknown account gives a null
        // contact, and the next line then throws NullPointerException.
        ContactItem contact = WebContactInfo.getInstance().getContactByAccount(number);
        Intent intent = new Intent();
        intent.putExtra("Key_ID", String.valueOf(contact.n_uid));
        intent.putExtra("Key_esnhead", contact.n_esnhead);
        intent.putExtra("contact_manage", true);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are filled before the caller reads them.
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detail_showsNumbers_andStartsCallSmsEmailAndChat() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        ContactDetailActivity detail = open("8002");

        assertEquals("Li Lei", ((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
        assertEquals("13800000001", ((TextView) detail.findViewById(R.id.mobile_num)).getText().toString());
        assertEquals("li@example.com", ((TextView) detail.findViewById(R.id.tv_details_email)).getText().toString());

        // Each getNextStartedActivity call removes the oldest recorded start, so every click must
        // be followed by exactly one read, in this order; otherwise the next read returns the
        // wrong intent or null.
        detail.findViewById(R.id.iv_ex_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.obvaren.emicall.phone.action.INCALL", call.getAction());
        assertEquals("8002", call.getStringExtra("callee"));

        // The email is sent on a long press, not on a click.
        detail.findViewById(R.id.tv_details_email).performLongClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:li@example.com", mail.getDataString());

        detail.findViewById(R.id.iv_sms).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000001", sms.getDataString());

        detail.findViewById(R.id.iv_detail_message).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat id is g_, then the signed-in admin's number, then the callee's number, with the
        // enterprise id in hex after each number; with an enterprise id of 255 it reads
        // g_8001_000000ff_8002_000000ff.
        assertEquals("g_8001_" + hex() + "_8002_" + hex(), chat.getStringExtra("TALK_WEBMEETING_MID"));
    }

    @Test
    public void admin_refreshesContact_andDeletesOne_onTheServer() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);

        // refresh: what the server holds now is shown
        final ContactDetailActivity han = open("8003");
        // The change is made only on the server, in the first stored member row with number 8003,
        // so the app still shows the old email until it refreshes.
        Object store = server.store();
        // where is looked up as a declared method and made accessible, so the call works even if
        // it is not public.
        java.lang.reflect.Method where = store.getClass().getDeclaredMethod("where", String.class, String.class, String.class);
        where.setAccessible(true);
        ((com.google.gson.JsonObject) ((java.util.List<?>) where.invoke(store, "member", "number", "8003")).get(0))
                .addProperty("email", "han.new@example.com");
        // The settings button opens a dialog; its update button makes the screen load this contact
        // again.
        han.findViewById(R.id.btn_set_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_user).performClick();
        // The callable answers TRUE once the new email is on screen and null until then, the same
        // not-yet value that every wait in these tests uses.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "han.new@example.com".equals(((TextView) han.findViewById(R.id.tv_details_email)).getText().toString())
                        ? Boolean.TRUE : null;
            }
        });

        // A different contact is deleted, so the refreshed one is left alone.
        final ContactDetailActivity detail = open("8004");

        detail.findViewById(R.id.btn_set_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_user).performClick();
        // The delete button opens a second dialog, which is now the latest one, and only its
        // confirm button carries out the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_confirm).performClick();

        // The test waits for the screen to finish before it reads the server.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing() ? Boolean.TRUE : null;
            }
        });
        assertNull(SignedIn.memberField(server, "number", "8004", "displayname"));
    }

    private static String hex() {
        // Parses the enterprise id as a decimal int and prints it as eight zero-padded lowercase
        // hex digits: "1001" gives 000003e9. An id that is not numeric, or is larger than
        // Integer.MAX_VALUE, throws NumberFormatException.
        return String.format("%08x", Integer.parseInt(com.obvaren.emicall.account.WebUrlManager.getInstance().getEnterpriseId()));
    }
}
