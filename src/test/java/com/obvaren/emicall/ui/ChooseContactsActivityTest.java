/*
 * Robolectric tests that open ChooseContactsActivity with different invite_type extras after
 * signing in against a stub EnterpriseServer through SignedIn.home. Contacts are picked with
 * pickBySearch, and each test checks what comes back: the result intent's sender extra, a started
 * chat activity, or a group-creation MESSAGE sent through pjsua. startServer and stopServer start
 * a new stub server for each test and, after it, stop both the server and the per-process
 * EmiCallAgent. sipOrdersGoOut binds the agent to the running SipService by reflection so that
 * orders sent by SIP actually reach pjsua.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.ui.prefs.PrefsContactsActivity;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The contact picker hands the selection back in the form each kind of caller reads. */
@RunWith(RobolectricTestRunner.class)
public class ChooseContactsActivityTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // the agent is one per process: the next test's main screen starts it on its own application
        EmiCallAgent.getInstance().stop();
    }

    /**
     * Creates the activity with the application as context and runs it through create, start and
     * resume with setup().
     */
    private static ChooseContactsActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ChooseContactsActivity.class);
        return Robolectric.buildActivity(ChooseContactsActivity.class, intent).setup().get();
    }

    /** Searches, taps the hit and confirms the question the picker asks. */
    public static void pickBySearch(ChooseContactsActivity picker, String text, String name) {
        // searchList is read right after setText, so the search results must already be filled in
        // when this call returns.
        picker.edSeachContacts.setText(text);
        int position = -1;
        // There is no break, so if several rows share the exact display name the last one is
        // tapped.
        for (int i = 0; i < picker.searchList.size(); i++) {
            if (name.equals(picker.searchList.get(i).displayname)) {
                position = i;
            }
        }
        assertTrue(name + " found", position >= 0);
        // A new View is passed as the clicked row, with the same index as both position and id.
        picker.lvSearchList.performItemClick(new View(picker), position, position);
        // Confirms the dialog opened by the tap; if no dialog was shown, this line throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_my_alert_dialog_confirm).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chooseOneContact_returnsThePickedContact() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // as the check-in / attendance queries ask for one person
        Intent intent = new Intent();
        intent.putExtra("invite_type", "choose_one_contact");
        ChooseContactsActivity picker = open(intent);

        // Two picks in one-contact mode, but only the second, Han Meimei, numbered 8003, is
        // expected in the result.
        pickBySearch(picker, "Li", "Li Lei");
        pickBySearch(picker, "Han", "Han Meimei");
        picker.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // In this mode sender is a list of ContactItem objects.
        ArrayList<ContactItem> sender = (ArrayList<ContactItem>) shadowOf(picker).getResultIntent().getSerializableExtra("sender");
        assertEquals(1, sender.size());
        assertEquals("8003", sender.get(0).number);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reserveInvite_keepsPreselected_addsTypedNumber_returnsNumbers() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // as ReserveActivity asks for meeting participants
        Intent intent = new Intent();
        intent.putExtra("invite_type", "reserveinvite");
        intent.putExtra("max_tele_part", 5);
        intent.putExtra("selected_people", new ArrayList<String>(Arrays.asList("13800000001")));
        final ChooseContactsActivity picker = open(intent);
        // The callable returns null until the one preselected number has been counted in
        // preAttendSize, and TRUE after that.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.preAttendSize == 1 ? Boolean.TRUE : null;
            }
        });

        // Opens the keypad, types a number and adds it as a participant next to the searched
        // contact.
        picker.findViewById(R.id.iv_show_keyboard).performClick();
        picker.digits.setText("13900000009");
        picker.findViewById(R.id.add_contatcs).performClick();
        pickBySearch(picker, "Zhang", "Zhang Wei");
        picker.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Here, unlike in the other modes, sender is a list of phone number strings.
        ArrayList<String> sender = (ArrayList<String>) shadowOf(picker).getResultIntent().getSerializableExtra("sender");
        // the user's own mobile leads the list
        assertEquals(Arrays.asList(SignedIn.ADMIN_MOBILE, "13800000001", "13900000009", "13800000003"), sender);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void forwardMessage_returnsEveryPickedContact() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // as a chat message's "forward" asks for the people to send it to
        Intent intent = new Intent();
        intent.putExtra("invite_type", "message_share");
        ChooseContactsActivity picker = open(intent);

        pickBySearch(picker, "Li", "Li Lei");
        pickBySearch(picker, "Zhang", "Zhang Wei");
        picker.findViewById(R.id.btn_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<ContactItem> sender = (ArrayList<ContactItem>) shadowOf(picker).getResultIntent().getSerializableExtra("sender");
        assertEquals(2, sender.size());
        // Compared as sets, so the order in which the two picks come back does not matter.
        assertEquals(new java.util.HashSet<String>(Arrays.asList("8002", "8004")),
                new java.util.HashSet<String>(Arrays.asList(sender.get(0).number, sender.get(1).number)));
    }

    @Test
    public void messageInvite_withSeveral_asksTheServerForAGroupChat() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // Without this binding the group order below would never reach pjsua.sent_messages.
        sipOrdersGoOut();
        Intent intent = new Intent();
        intent.putExtra("invite_type", "MESSAGE_INVITE");
        ChooseContactsActivity picker = open(intent);

        pickBySearch(picker, "Li", "Li Lei");
        pickBySearch(picker, "Han", "Han Meimei");
        picker.findViewById(R.id.btn_ok).performClick();

        // the create-group order (t="20") names the user and both picked people
        String order = SignedIn.waitFor(new Callable<String>() {
            public String call() {
                // Each entry is a string array whose third item is the message body; the first
                // body containing t="20" is returned.
                for (String[] m : pjsua.sent_messages()) {
                    if (m[2] != null && m[2].contains("t=\"20\"")) {
                        return m[2];
                    }
                }
                return null;
            }
        });
        // The order must name the user 8001 and both picks, 8002 and 8003, each as an e attribute
        // prefix.
        assertTrue(order, order.contains("e=\"8001_") && order.contains("e=\"8002_") && order.contains("e=\"8003_"));
    }

    @Test
    public void companyTree_adminOpensADepartmentNotTheirOwn_listsItsMembers() throws Exception {
        // the directory sync runs only with a memory card that has room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a StatFs for the external storage directory with 100000 for each block count,
        // so the check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Wang Fang is the administrator and sits in Management; the enterprise lets members see only their
        // departments, which the app learns when it syncs: the user taps "update now" in the contact settings
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        final PrefsContactsActivity settings = Robolectric.buildActivity(PrefsContactsActivity.class).setup().get();
        // The wait below ends once the update-now button reads as enabled again.
        settings.findViewById(R.id.account_set_update_now).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.account_set_update_now).isEnabled() ? Boolean.TRUE : null;
            }
        });
        Intent intent = new Intent();
        intent.putExtra("invite_type", "message_share");
        final ChooseContactsActivity picker = open(intent);
        // the company tree, then a department other than the user's own
        picker.findViewById(R.id.rl_company).performClick();
        // Polls until the company fragment has a view with its lv_group list.
        final ListView tree = SignedIn.waitFor(new Callable<ListView>() {
            public ListView call() {
                return picker.ccFragment == null || picker.ccFragment.getView() == null ? null
                        : (ListView) picker.ccFragment.getView().findViewById(R.id.lv_group);
            }
        });
        // Polls until a row named Sales shows up and keeps its index.
        int sales = SignedIn.waitFor(new Callable<Integer>() {
            public Integer call() {
                int row = rows(tree).indexOf("Sales");
                return row >= 0 ? Integer.valueOf(row) : null;
            }
        });

        // Clicks the Sales row by index, without a row view.
        tree.performItemClick(null, sales, sales);

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The department is open once both the member Li Lei and the Sales East row are
                // listed.
                return rows(tree).contains("Li Lei") && rows(tree).contains("Sales East") ? Boolean.TRUE : null;
            }
        });
    }

    /**
     * Display names of every adapter item; any item that is not a ContactItem makes the cast
     * throw.
     */
    private static java.util.List<String> rows(ListView tree) {
        java.util.List<String> names = new ArrayList<String>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            names.add(((ContactItem) tree.getAdapter().getItem(i)).displayname);
        }
        return names;
    }

    /** The agent sends orders through the running SIP service once it is registered (as MessagesTest binds it). */
    private static void sipOrdersGoOut() throws Exception {
        final EmiCallApplication app = (EmiCallApplication) RuntimeEnvironment.getApplication();
        // Waits until the application reports SIP as active.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isSipActive() ? Boolean.TRUE : null;
            }
        });
        // Reads SipService's private static instance field by reflection and takes the binder of
        // the running service.
        java.lang.reflect.Field f = SipService.class.getDeclaredField("instance");
        f.setAccessible(true);
        IBinder running = ((SipService) f.get(null)).onBind(new Intent());
        // Makes Robolectric return this binder for any bindService call aimed at SipService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class),
                new ComponentName(app, SipService.class), running);
        // Calls the agent's private bindSipService now, then idles the main looper so the
        // connection callback is delivered.
        java.lang.reflect.Method bind = EmiCallAgent.class.getDeclaredMethod("bindSipService");
        bind.setAccessible(true);
        bind.invoke(EmiCallAgent.getInstance());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void messageInvite_withOnePerson_opensTheChat() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // as the message list's "new chat" button asks
        Intent intent = new Intent();
        intent.putExtra("invite_type", "MESSAGE_INVITE");
        // The extra is the string true, not a boolean.
        intent.putExtra("only_display_local_contacts", "true");
        ChooseContactsActivity picker = open(intent);

        // Searching by the number 8002 must still find Li Lei.
        pickBySearch(picker, "8002", "Li Lei");
        picker.findViewById(R.id.btn_ok).performClick();

        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.obvaren.emicall.ui.messages.MessageActivity", chat.getAction());
        // With exactly one person picked, the chat opens with this fixed meeting id instead of a
        // group being created.
        assertEquals("g_8001_000003e9_8002_000003e9", chat.getStringExtra("TALK_WEBMEETING_MID"));
        // the peer as the chat looks it up (and as the messages list names the conversation)
        assertEquals("sip:8002@" + com.obvaren.emicall.account.WebUrlManager.getInstance().getServerHost(),
                chat.getStringExtra("sender"));
        // The picker finishes itself after starting the chat.
        assertTrue(picker.isFinishing());
    }
}
