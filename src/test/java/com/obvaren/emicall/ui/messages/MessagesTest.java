/*
 * Drives the messages tab, single chats and group settings end to end under Robolectric, against a
 * stub enterprise server that is started before each test and stopped after it. The setup signs in
 * and points both ways of binding the SIP service, by action and by class, at the running
 * service's binder. It then makes the agent bind it, so chat screens and group orders reach the
 * stubbed pjsua layer. Incoming traffic is simulated either by inserting unread rows into the
 * messages provider and broadcasting their arrival, or by handing raw XML to pjsua as if the PBX
 * sent it. Outgoing traffic is checked in pjsua's sent-message list, and because most effects are
 * asynchronous, checks poll through SignedIn.waitFor with callables that return null until their
 * condition holds.
 */
package com.obvaren.emicall.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileManagerActivity;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The messages tab, a chat and a group's settings, after signing in on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Started anew in each setup and stopped in the teardown, so no test sees another's server
     * state.
     */
    private EnterpriseServer server;
    private EmiSipHome home;
    private Application app;
    /**
     * SIP address of account 8004 on the signed-in server's host, built after sign-in because the
     * host comes from the URL manager; most chat checks use this conversation.
     */
    private String peer;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        app = RuntimeEnvironment.getApplication();
        peer = "sip:8004@" + WebUrlManager.getInstance().getServerHost();
        // the chat screens bind the SIP service by its action; give them the running one
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName()),
                new ComponentName(app, SipService.class), runningSipBinder());
        // group orders go out through the agent, which binds the service by its class once registered
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Null rather than FALSE keeps the wait going while SIP is not yet active; the
                // class-based binding and the agent's bind below come only after this.
                return ((EmiCallApplication) app).isSipActive() ? Boolean.TRUE : null;
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class),
                new ComponentName(app, SipService.class), runningSipBinder());
        // bindSipService is private, so it is reached by reflection and invoked on the agent
        // singleton, which then binds through the class intent registered just above.
        java.lang.reflect.Method bind = EmiCallAgent.class.getDeclaredMethod("bindSipService");
        bind.setAccessible(true);
        bind.invoke(EmiCallAgent.getInstance());
        // Runs the queued main-thread work, such as service connection callbacks, before any test
        // starts.
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
        // the agent is one per process: the next test's main screen starts it on its own application
        EmiCallAgent.getInstance().stop();
    }

    @Test
    public void conversationList_unread_search_open_clear_newChat_andFileBox() throws Exception {
        final MessageListFragment list = messagesTab();
        // Three unread messages from two senders; each rid differs, so the rows get distinct
        // resource ids and timestamps.
        receive(peer, "hello", 1);
        receive(peer, "are you there", 2);
        receive("sip:8002@" + WebUrlManager.getInstance().getServerHost(), "lunch?", 3);
        // Two rows are expected, one per sender, not one per message.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.messageAdapter.getCount() == 2 ? Boolean.TRUE : null;
            }
        });
        View row = rowOf(list, peer);
        // The peer's row counts its two unread messages and shows the later text.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_message_unread)).getText().toString());
        assertEquals("are you there", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());

        // search finds the text of one conversation
        list.et_message_search.setText("lunch");
        // Only the conversation from 8002 holds "lunch". Clearing the field afterwards restores
        // the full list for the position lookups below.
        assertEquals(1, list.messageSearchAdapter.getCount());
        list.et_message_search.setText("");

        // a tap opens the chat with that peer
        ListView lv = list.lv_display_all_message;
        int pos = positionOf(list, peer);
        // The ListView's adapter is offset by one from the cursor, so the cursor's row pos is
        // clicked at pos + 1.
        lv.performItemClick(lv.getAdapter().getView(pos + 1, null, lv), pos + 1, pos + 1);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer, chat.getStringExtra("sender"));
        // the same chat id as the picker and the contact card give it (enterprise 1001 in hex)
        assertEquals("g_8001_000003e9_8004_000003e9", chat.getStringExtra("TALK_WEBMEETING_MID"));

        // clearing the conversation marks it read and removes its messages
        list.longClickItemDialog(pos, list.message_type);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_clear_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unread count comes back as a string, so the check compares against "0".
        assertEquals("0", DBHelper.getUnreadCountBySender(app, peer));
        assertEquals(0, threadSize(peer));

        // "+" starts a new chat through the contact picker
        list.getView().findViewById(R.id.txt_add).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("MESSAGE_INVITE", pick.getStringExtra("invite_type"));

        // the file box row opens the file manager
        receive(ChatMessage.FILE_NOTIFY_TITLE, "report.pdf", 4);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    // positionOf signals absence by throwing AssertionError; catching it and
                    // returning null turns it into "not yet" for the wait.
                    positionOf(list, ChatMessage.FILE_NOTIFY_TITLE);
                    return Boolean.TRUE;
                } catch (AssertionError notYet) {
                    return null;
                }
            }
        });
        list.openMessage(positionOf(list, ChatMessage.FILE_NOTIFY_TITLE));
        Intent box = shadowOf(home).getNextStartedActivity();
        // The started intent is checked by resolving it through the package manager, which also
        // covers an intent that names no explicit component.
        assertEquals(FileManagerActivity.class.getName(),
                app.getPackageManager().resolveActivity(box, 0).activityInfo.name);
    }

    @Test
    public void newChat_fromThePicker_opensWithItsInputBar_andTextsGoToTheColleague() throws Exception {
        MessageListFragment list = messagesTab();
        list.getView().findViewById(R.id.txt_add).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The picker is built from the exact intent the tab started, so its invite type and extras
        // are the ones the tab set.
        ChooseContactsActivity picker = Robolectric.buildActivity(ChooseContactsActivity.class, pick).setup().get();
        com.obvaren.emicall.ui.ChooseContactsActivityTest.pickBySearch(picker, "Zhang", "Zhang Wei");
        picker.findViewById(R.id.btn_ok).performClick();
        // The chat is started by the picker, not the home screen, so its shadow holds the intent.
        Intent started = shadowOf(picker).getNextStartedActivity();
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        idle();

        assertEquals("Zhang Wei", ((TextView) chat.findViewById(R.id.txt_message_sender)).getText().toString());
        // The text input bar must show for a chat opened from the picker.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_bottom_text_message).getVisibility());
        chat.message_content.setText("hello Zhang");
        chat.txt_send.performClick();
        idle();
        // the enterprise (1001) ends both addresses in its hex form
        String[] sent = waitSent("hello Zhang");
        // Index 0 is the target address and index 2 the body, as waitSent returns them.
        assertTrue(sent[0], sent[0].startsWith("sip:8004_000003e9@"));
        assertTrue(sent[2], sent[2].contains("u=\"8001_000003e9\""));
        // the PBX's copy is stored before the test ends (else the next test's database would get it)
        waitThreadSize(1);
    }

    @Test
    public void chat_sendsTextThroughTheSipService_andShowsItOnceThePbxPassesItBack_butNotBlankText() throws Exception {
        MessageActivity chat = openChat();
        // Baseline row count, since earlier tests or setup may already have stored messages for
        // this peer.
        final int shown = threadSize(peer);
        // Marks where this test's sends begin in pjsua's cumulative sent list.
        int before = pjsua.sent_messages().size();
        chat.message_content.setText("   ");
        chat.txt_send.performClick();
        idle();

        chat.message_content.setText("see you at 3");
        chat.txt_send.performClick();
        idle();
        String[] sent = waitSent("see you at 3");
        assertTrue(sent[0].startsWith("sip:8004_"));
        int toPeer = 0;
        // Only messages sent after the baseline are counted; the blank text would add a second
        // send to 8004 here.
        for (String[] m : pjsua.sent_messages().subList(before, pjsua.sent_messages().size())) {
            toPeer += m[0].startsWith("sip:8004_") ? 1 : 0;
        }
        assertEquals("the blank text was not sent", 1, toPeer);
        // A successful send empties the input field.
        assertEquals("", chat.message_content.getText().toString());
        // the PBX passes the sender its copy: the text is stored in the conversation and the chat shows it
        // (on a device the chat's loader reloads by itself; Robolectric tells no observer of a sub-URI, so it is reopened)
        waitThreadSize(shown + 1);
        MessageActivity again = openChat();
        // The reopened chat's adapter returns cursor rows, read by the provider's column names
        // "body" and "sender".
        android.database.Cursor row = (android.database.Cursor) again.messageAdapter.getItem(0);
        assertEquals("see you at 3", row.getString(row.getColumnIndex("body")));
        // Messages the account sent itself are stored with the sender "SELF".
        assertEquals("SELF", row.getString(row.getColumnIndex("sender")));

        // a place picked on the map goes out as a location message
        chat.findViewById(R.id.txt_gps).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.obvaren.emicall.ui.MapUI.class.getName(), map.getComponent().getClassName());
        // The extras come back as the map's result; the address string is what the test then looks
        // for in the sent body.
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("lat", "30274085")
                .putExtra("long", "120155070").putExtra("address", "West Lake"));
        idle();
        waitSent("West Lake");
        // the server's copy shows it in the chat as my location
        assertTrue(ChatTest.shown(new Intent().putExtra("sender", peer), shown + 2).contains(GroupXmlUtils.GPS_MIME_TYPE));
    }

    @Test
    public void chat_showsAMessageFromThePeer_andMarksItRead() throws Exception {
        final MessageActivity chat = openChat();
        final int shown = threadSize(peer);
        // A rid not used elsewhere in this test keeps the new row distinct.
        receive(peer, "incoming text", 5);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.messageAdapter.getCount() == shown + 1 ? Boolean.TRUE : null;
            }
        });
        // Showing the message in an open chat must leave the peer with zero unread.
        assertEquals("0", DBHelper.getUnreadCountBySender(app, peer));
    }

    @Test
    public void groupChat_createdFromThePicker_opensItsChat_andItsOwnerRenamesRemovesAndDissolvesIt() throws Exception {
        // "+" on the messages tab: the user picks two colleagues; the server's answer opens the new group's chat
        MessageListFragment list = messagesTab();
        list.getView().findViewById(R.id.txt_add).performClick();
        ChooseContactsActivity picker = Robolectric.buildActivity(ChooseContactsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        com.obvaren.emicall.ui.ChooseContactsActivityTest.pickBySearch(picker, "Li", "Li Lei");
        com.obvaren.emicall.ui.ChooseContactsActivityTest.pickBySearch(picker, "Zhang", "Zhang Wei");
        picker.findViewById(R.id.btn_ok).performClick();
        // The new group's chat is started from the application context once the server answers, so
        // the app's shadow is polled instead of the picker's.
        Intent chat = SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertTrue(picker.isFinishing());
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        final WebMeeting group = (WebMeeting) chat.getSerializableExtra("TALK_WEBMEETING");
        // The member list is a comma-separated string; sorting makes the check independent of
        // order, and it includes the signed-in account 8001.
        assertEquals(java.util.Arrays.asList("8001", "8002", "8004"), sorted(group.getUid()));
        // the open chat and the list's row name it as the group does
        final String row = "sip:" + group.getMid() + "@" + WebUrlManager.getInstance().getServerHost();
        // The title view is kept so the rename step can check that this same open chat updates.
        final TextView title = (TextView) Robolectric.buildActivity(MessageActivity.class, chat).setup().get()
                .findViewById(R.id.txt_message_sender);
        assertEquals(group.getMname(), title.getText().toString());
        assertEquals(group.getMname(), titleOf(list, row));
        final MessageDisplayActivity settings = Robolectric.buildActivity(MessageDisplayActivity.class,
                new Intent().putExtra("mid", group.getMid())).setup().get();

        settings.findViewById(R.id.set_notify).performClick();
        // Turning notifications off is stored per group mid in the preference store.
        assertFalse(new PreferenceStore(app).isNotifyEnabled(group.getMid()));
        // the owner lets members post notices: stored and ordered
        settings.findViewById(R.id.tb_notify_allow).performClick();
        waitSent("t=\"27\"");

        // adding goes through the contact picker with the group
        settings.findViewById(R.id.rl_content_add).performClick();
        Intent add = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add_to_group", add.getStringExtra("invite_type"));

        // removing a picked member: the server's answer leaves the others
        settings.findViewById(R.id.rl_delete_member).performClick();
        Intent remove = shadowOf(settings).getNextStartedActivity();
        // The result carries the members to remove as ContactItems, here only account 8004.
        shadowOf(settings).receiveResult(remove, Activity.RESULT_OK, new Intent().putExtra("GROUP_DISPLAY_DEL_GROUP",
                new java.util.ArrayList<ContactItem>(java.util.Arrays.asList(WebContactInfo.getInstance().getContactByAccount("8004")))));
        // The stored group changes only after the server answers, hence the wait on the database
        // rather than on the click.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sorted(DBHelper.getWebMeetingByMid(group.getMid()).getUid()).equals(java.util.Arrays.asList("8001", "8002"))
                        ? Boolean.TRUE : null;
            }
        });

        // renaming: the settings, the open chat and the list's row show the new name once the server has it
        settings.findViewById(R.id.rl_edit).performClick();
        Intent rename = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("newname", "Team B"));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Main-looper work is drained on each poll so posted UI updates reach the name and
                // title views.
                idle();
                return "Team B".equals(settings.nameView.getText().toString())
                        && "Team B".equals(title.getText().toString()) ? Boolean.TRUE : null;
            }
        });
        assertEquals("Team B", titleOf(list, row));

        // dissolving: the screen closes, the group is gone
        settings.findViewById(R.id.txt_meet_del).performClick();
        // The confirm dialog is the latest one shown after the delete button.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_confirm).performClick();
        waitSent("t=\"25\"");
        // The settings screen finishes once the dissolve order has gone out.
        assertTrue(settings.isFinishing());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DBHelper.getWebMeetingByMid(group.getMid()) == null ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void groupChat_aColleaguesGroup_theUserLeavesIt() throws Exception {
        // Zhang Wei makes a group with the user: the PBX passes his order on
        fromServer("<m u=\"8004_000003e9\" g=\"g_8004_000003e9_1700000000000\" v=\"0\" t=\"20\" n=\""
                + base64("Lunch") + "\" s=\"1700000000\" k=\"41\" l=\"0\"><u n=\"8004,8001,8002\"/></m>");
        final String mid = "g_8004_000003e9_1700000000000";
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DBHelper.getWebMeetingByMid(mid) != null ? Boolean.TRUE : null;
            }
        });
        MessageDisplayActivity settings = Robolectric.buildActivity(MessageDisplayActivity.class,
                new Intent().putExtra("mid", mid)).setup().get();
        // For a group the account does not own, the same delete button leads to leaving it, not
        // dissolving it.
        settings.findViewById(R.id.txt_meet_del).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_confirm).performClick();
        String[] left = waitSent(mid);
        // The sent order must carry t="23" and name the leaving account 8001.
        assertTrue(left[2], left[2].contains("t=\"23\"") && left[2].contains("n=\"8001\""));
        assertTrue(settings.isFinishing());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DBHelper.getWebMeetingByMid(mid) == null ? Boolean.TRUE : null;
            }
        });
    }

    // ---- helpers ----

    private static java.util.List<String> sorted(String commaList) {
        // Splits on commas and sorts, so "8004,8001,8002" gives [8001, 8002, 8004]. An empty
        // string gives a list holding one empty entry.
        java.util.List<String> l = new java.util.ArrayList<String>(java.util.Arrays.asList(commaList.split(",")));
        java.util.Collections.sort(l);
        return l;
    }

    private MessageListFragment messagesTab() {
        // Clicking the tab and draining the looper attaches the fragment, which is then looked up
        // among the home screen's fragments; the test fails if none is a MessageListFragment.
        home.findViewById(R.id.iv_tab_message).performClick();
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageListFragment) {
                return (MessageListFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    private MessageActivity openChat() {
        // The notify flag is set to false, so the chat opens as a normal conversation with the
        // peer.
        Intent intent = new Intent(app, MessageActivity.class).putExtra("sender", peer)
                .putExtra(MessageListFragment.IS_NOTIFY_MESSAGE, false);
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    /** What the SIP side does with a chat MESSAGE from a peer: stores it unread and says so. */
    static void receive(String from, String text, int rid) {
        Application app = RuntimeEnvironment.getApplication();
        // The time is now plus rid, so messages built in the same millisecond still get increasing
        // timestamps, for example rid 1 and 2 differ by one millisecond.
        ChatMessage msg = new ChatMessage(from, "SELF", "", text, GroupXmlUtils.TEXT_MIME_TYPE,
                System.currentTimeMillis() + rid, 1, from, "", "");
        msg.setRead(false);
        msg.setMessageValue("1");
        msg.setResourceId(String.valueOf(rid));
        // The row is stored first and the broadcast follows, so any screen reacting to the
        // broadcast finds the message already in the provider.
        app.getContentResolver().insert(ChatMessage.MESSAGES_URI, msg.toContentValues());
        app.sendBroadcast(new Intent("com.service.MESSAGE_RECEIVED").putExtra("sender", from));
        idle();
    }

    private int threadSize(String party) {
        // Queries the conversation sub-URI with the party appended as an encoded path segment.
        // Rows of type 7 or -1 are left out of the count, and the cursor is closed even if
        // counting fails.
        Cursor c = app.getContentResolver().query(
                ChatMessage.CONVERSATION_URI.buildUpon().appendEncodedPath(party).build(), null,
                "(type != 7) and (type != -1)", null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private void waitThreadSize(final int size) throws Exception {
        // Always waits on the conversation with peer.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return threadSize(peer) == size ? Boolean.TRUE : null;
            }
        });
    }

    private static int positionOf(MessageListFragment list, String party) {
        // Scans the adapter's live cursor linearly and leaves it moved to the last position read;
        // it throws AssertionError when no row matches.
        Cursor c = list.messageAdapter.getCursor();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            if (party.equals(c.getString(c.getColumnIndex("message_ordering")))) {
                return i;
            }
        }
        throw new AssertionError("no conversation with " + party);
    }

    private static String titleOf(MessageListFragment list, String party) {
        // Reads the name shown in a freshly built row view for that party.
        return ((TextView) rowOf(list, party).findViewById(R.id.txt_name)).getText().toString();
    }

    /** A MESSAGE from the PBX to the registered account. */
    static void fromServer(String xml) {
        // Delivered to the registered account from the local address on port 5060 as text/plain,
        // with the XML declaration put in front of the given fragment.
        pjsua.incoming_message(ChatTest.sipAccount(), "<sip:127.0.0.1:5060>", "text/plain",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    private static String base64(String text) throws Exception {
        // NO_WRAP keeps the encoded text on one line so it fits inside an XML attribute.
        return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
    }

    private static View rowOf(MessageListFragment list, String party) {
        ListView lv = list.lv_display_all_message;
        // Builds a new row view for the party's cursor position, passing no view to reuse, so it
        // reflects the adapter's current data.
        return list.messageAdapter.getView(positionOf(list, party), null, lv);
    }

    /** Waits until the SIP side has sent a MESSAGE whose body holds part: {to, mime type, body}. */
    static String[] waitSent(final String part) throws Exception {
        return SignedIn.waitFor(new Callable<String[]>() {
            public String[] call() {
                // Scans the whole sent list from the start, so a matching message from earlier in
                // the test also counts; the first match is returned.
                for (String[] m : pjsua.sent_messages()) {
                    if (m[2] != null && m[2].contains(part)) {
                        return m;
                    }
                }
                return null;
            }
        });
    }

    static IBinder runningSipBinder() throws Exception {
        // Reads SipService's private static instance by reflection and binds it with an empty
        // intent; this fails unless the service has already been created.
        java.lang.reflect.Field f = SipService.class.getDeclaredField("instance");
        f.setAccessible(true);
        return ((SipService) f.get(null)).onBind(new Intent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
