package com.obvaren.emicall.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.filemanager.FileEntry;
import com.obvaren.emicall.filemanager.FileManagerActivity;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.NoticeEditActivity;
import com.obvaren.emicall.ui.excel.ExcelActivity;
import com.obvaren.emicall.ui.excel.Grid;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.GroupXmlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** A chat's own jobs past sending text: the row menu, drafts, emoji and mentions, tables, notices, older pages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private EnterpriseServer server;
    private Application app;
    private String peer;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        // a phone with its storage mounted and room left: the app syncs the enterprise's flags after sign-in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        app = RuntimeEnvironment.getApplication();
        peer = "sip:8004@" + WebUrlManager.getInstance().getServerHost();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName()),
                new ComponentName(app, SipService.class), MessagesTest.runningSipBinder());
        // messages go out once the account is registered
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((com.obvaren.emicall.EmiCallApplication) app).isSipActive() ? Boolean.TRUE : null;
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
        EmiCallAgent.getInstance().stop();
    }

    @Test
    public void rowMenu_copiesForwardsAndDeletesAMessage() throws Exception {
        MessagesTest.receive(peer, "first", 1);
        MessagesTest.receive(peer, "meet at noon", 2);
        final MessageActivity chat = open(new Intent().putExtra("sender", peer)).get();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.messageAdapter.getCount() == 2 ? Boolean.TRUE : null;
            }
        });

        // a long press on the newest row opens the menu; copy puts its text on the clipboard
        longPressNewest(chat);
        chat.mDialog.getContentView().findViewById(R.id.tv_message_options_1).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at noon", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // forward: the picker chooses a colleague, who gets the text
        longPressNewest(chat);
        chat.mDialog.getContentView().findViewById(R.id.tv_message_options_3).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("message_share", pick.getStringExtra("invite_type"));
        ContactItem colleague = WebContactInfo.getInstance().getContactByAccount("8002");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("sender", new ArrayList<ContactItem>(Arrays.asList(colleague))));
        idle();
        String[] sent = MessagesTest.waitSent("meet at noon");
        assertTrue(sent[0], sent[0].startsWith("sip:8002_"));

        // delete removes the stored message
        longPressNewest(chat);
        chat.mDialog.getContentView().findViewById(R.id.tv_message_options_2).performClick();
        idle();
        android.database.Cursor left = app.getContentResolver().query(
                ChatMessage.CONVERSATION_URI.buildUpon().appendEncodedPath(peer).build(), null, null, null, null);
        try {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertEquals("first", left.getString(left.getColumnIndex("body")));
        } finally {
            left.close();
        }
    }

    @Test
    public void aForwardToAGroup_goesOutWithReceiptsOn() throws Exception {
        receiptsOn();
        ContactItem team = new ContactItem();
        team.number = group().getMid();
        MessagesTest.receive(peer, "lunch at one", 1);
        final MessageActivity chat = open(new Intent().putExtra("sender", peer)).get();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.messageAdapter.getCount() == 1 ? Boolean.TRUE : null;
            }
        });
        longPressNewest(chat);
        chat.mDialog.getContentView().findViewById(R.id.tv_message_options_3).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("sender", new ArrayList<ContactItem>(Arrays.asList(team))));
        idle();
        String[] sent = MessagesTest.waitSent("lunch at one");
        assertTrue(sent[0], sent[0].startsWith("sip:g_team"));
    }

    @Test
    public void aVoiceMessage_slidOffTheButton_showsItWillBeDropped_andIsDroppedOnRelease() throws Exception {
        MessageActivity chat = open(new Intent().putExtra("sender", peer)).get();
        chat.findViewById(R.id.txt_press_talk).performClick();
        // the finger goes down on "hold to talk" and stays: the recording starts
        long now = android.os.SystemClock.uptimeMillis();
        chat.bt_record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chat.bt_record.performLongClick();
        // it slides up off the button: the recording box says so with the delete icon
        chat.bt_record.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 10, -80, 0));
        android.app.Dialog box = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(box != null && box.isShowing());
        assertEquals(chat.getString(R.string.unhold_send), ((TextView) box.findViewById(R.id.txt_speak)).getText().toString());
        // released there, the clip is dropped and the box goes away
        chat.bt_record.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 10, -80, 0));
        idle();
        assertTrue(!box.isShowing());
    }

    @Test
    public void draftKeeps_andEmojiAndMentionGoIntoTheInput() throws Exception {
        WebMeeting team = group();
        ActivityController<MessageActivity> first = open(new Intent().putExtra(MessageActivity.TALK_WEBMEETING, team));
        MessageActivity chat = first.get();

        // the emoji button opens the emoji pages; a tap puts the emoji in the input as a picture,
        // the page's last key takes one back out
        assertEquals(android.view.View.GONE, chat.findViewById(R.id.emotion_all).getVisibility());
        chat.findViewById(R.id.txt_emotion).performClick();
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.emotion_all).getVisibility());
        // the list scrolls to its end 100 ms after the pages open
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        final MessageActivity shown = chat;
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return shown.findViewById(R.id.emotion11) != null ? Boolean.TRUE : null;
            }
        });
        chat.findViewById(R.id.emotion11).performClick();
        chat.findViewById(R.id.emotion11).performClick();
        chat.findViewById(R.id.emotion121).performClick();
        idle();
        Spanned text = chat.message_content.getText();
        assertEquals("[安静]", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

        // typing @ asks for a member, whose name is put in after it
        chat.message_content.append("@");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals("choose_one_contact", pick.getStringExtra("invite_type"));
        ContactItem member = WebContactInfo.getInstance().getContactByAccount("8004");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("sender", new ArrayList<ContactItem>(Arrays.asList(member))));
        idle();
        assertEquals("[安静]@" + member.displayname + " ", chat.message_content.getText().toString());

        // leaving keeps the unsent text as the draft, which the next visit shows again
        String typed = chat.message_content.getText().toString();
        first.pause().stop().destroy();
        idle();
        MessageActivity again = open(new Intent().putExtra(MessageActivity.TALK_WEBMEETING, team)).get();
        assertEquals(typed, again.message_content.getText().toString());
    }

    @Test
    public void groupChat_sendsATableAndANotice_andShowsBoth() throws Exception {
        WebMeeting team = group();
        MessageActivity chat = open(new Intent().putExtra(MessageActivity.TALK_WEBMEETING, team)).get();

        // the user names a new table, fills a cell of its first row and sends it
        chat.findViewById(R.id.txt_excel).performClick();
        Intent table = shadowOf(chat).getNextStartedActivity();
        assertEquals(ExcelActivity.class.getName(), table.getComponent().getClassName());
        ExcelActivity excel = Robolectric.buildActivity(ExcelActivity.class, table).setup().get();
        ((TextView) excel.findViewById(R.id.et_add_new_excel_title)).setText("Duty");
        ((Grid) excel.findViewById(R.id.grid)).onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                Grid.headerWidth + Grid.cellWidth / 2f, Grid.headerHeight, 0));
        ((TextView) excel.findViewById(R.id.et_excel_grid_point_content)).setText("Mon");
        excel.findViewById(R.id.txt_input_finished).performClick();
        excel.findViewById(R.id.tv_send).performClick();
        shadowOf(chat).receiveResult(table, shadowOf(excel).getResultCode(), shadowOf(excel).getResultIntent());
        idle();
        MessagesTest.waitSent("Duty");

        chat.findViewById(R.id.txt_notice).performClick();
        Intent notice = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoticeEditActivity.class.getName(), notice.getComponent().getClassName());
        shadowOf(chat).receiveResult(notice, Activity.RESULT_OK, new Intent().putExtra("notice", "office closed friday"));
        idle();
        MessagesTest.waitSent("office closed friday");

        // the server's copies show both in the chat
        assertEquals(Arrays.asList(GroupXmlUtils.EXCEL_JSON_TYPE, GroupXmlUtils.NOTIFY_PLAIN_TYPE),
                shown(new Intent().putExtra(MessageActivity.TALK_WEBMEETING, team), 2));
    }

    @Test
    public void olderMessagesLoadWhenPulled() throws Exception {
        for (int i = 1; i <= 15; i++) {
            MessagesTest.receive(peer, "message " + i, i);
        }
        final MessageActivity chat = open(new Intent().putExtra("sender", peer)).get();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.messageAdapter.getCount() == 12 ? Boolean.TRUE : null;
            }
        });
        chat.onRefresh();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.messageAdapter.getCount() == 15 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void aFileAndAPicture_areUploadedAndAnnounced() throws Exception {
        java.io.File doc = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "report.txt");
        java.io.FileOutputStream out = new java.io.FileOutputStream(doc);
        out.write("quarterly numbers".getBytes("UTF-8"));
        out.close();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.obvaren.emicall.ui.attendanceCard.CheckInSupport.fileServerGiven();
        MessageActivity chat = open(new Intent().putExtra("sender", peer)).get();

        chat.findViewById(R.id.txt_file).performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), browse.getComponent().getClassName());
        FileEntry picked = new FileEntry();
        picked.Name = doc.getName();
        picked.Path = doc.getAbsolutePath();
        picked.Size = doc.length();
        shadowOf(chat).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("selectedFileList",
                new ArrayList<FileEntry>(Arrays.asList(picked))));
        idle();
        String[] sent = MessagesTest.waitSent("report.txt");
        assertTrue(sent[0], sent[0].startsWith("sip:8004_"));

        // a picture from the gallery is previewed first, then sent the same way
        java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "lake.jpg");
        out = new java.io.FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        chat.findViewById(R.id.txt_picture).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        idle();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.obvaren.emicall.ui.PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("path", preview.getStringExtra("preview")));
        idle();
        MessagesTest.waitSent(".jpg");

        // Zhang Wei answers: the SIP server numbers his text after my picture and passes it on; it shows
        pjsua.incoming_message(sipAccount(), "<sip:127.0.0.1:5060>", "text/plain", colleagueSends("nice lake"));
        assertTrue(shown(new Intent().putExtra("sender", peer), 3).contains(GroupXmlUtils.TEXT_MIME_TYPE));
    }

    @Test
    public void aCompanyBoardPostAskingForAReceipt_getsItOnceShown() throws Exception {
        receiptsOn();
        WebMeeting board = group();
        board.setMid("w_all");
        board.setQuantity("2");
        DBHelper.insertWebMeeting(board);
        open(new Intent().putExtra(MessageActivity.TALK_WEBMEETING, DBHelper.getWebMeetingByMid("w_all")));

        // the PBX relays a board post that asks for a receipt (ack="a")
        pjsua.incoming_message(sipAccount(), "<sip:8004_000000ff@127.0.0.1:5060>", "text/plain",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m u=\"8004_000000ff\" g=\"w_all\" t=\"0\" r=\"8001\""
                        + " v=\"2\" s=\"1700000000\" k=\"301\" l=\"300\" ack=\"a\"><t>office closed monday</t></m>");
        // the chat sends the receipt half a second after the post is shown
        String[] receipt = SignedIn.waitFor(new Callable<String[]>() {
            public String[] call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                for (String[] m : pjsua.sent_messages()) {
                    if (m[2] != null && m[2].contains("w_all,301")) {
                        return m;
                    }
                }
                return null;
            }
        });
        assertTrue(receipt[2], receipt[2].contains("t=\"103\""));
        assertTrue(receipt[0], receipt[0].startsWith("sip:8004@"));
    }

    @Test
    public void aTextOfMine_isUnreadUntilThePeersReceipt() throws Exception {
        receiptsOn();
        final MessageActivity chat = open(new Intent().putExtra("sender", peer)).get();
        chat.message_content.setText("are you in?");
        chat.txt_send.performClick();
        // the server's copy of the text (with its id) comes back into the chat, asking for a receipt
        // (Robolectric passes no change of the messages table on to the chat's loader: a pull reloads it)
        waitForReceipt(chat, app.getString(R.string.unread));
        String rid = storedId("are you in?");

        // Zhang Wei's phone shows it and answers with a receipt (t="103") naming the chat and the id
        pjsua.incoming_message(sipAccount(), "<sip:127.0.0.1:5060>", "text/plain",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m u=\"8004_000003e9\" v=\"1\" g=\"g_8001_000003e9_8004_000003e9\""
                        + " t=\"103\" r=\"8001_000003e9\" s=\"1700000200\" k=\"900\" l=\"0\"><r>g_8001_000003e9_8004_000003e9,"
                        + rid + "</r></m>");
        waitForReceipt(chat, app.getString(R.string.read));
        // the receipt itself is no message of the chat
        pull(chat);
        assertEquals(1, chat.messageAdapter.getCount());
        // a long press on it offers copy, delete and forward
        longPressNewest(chat);
        View menu = chat.mDialog.getContentView();
        assertEquals(app.getString(R.string.copy), ((TextView) menu.findViewById(R.id.tv_message_options_1)).getText().toString());
        assertEquals(app.getString(R.string.delete), ((TextView) menu.findViewById(R.id.tv_message_options_2)).getText().toString());
        assertEquals(app.getString(R.string.foward), ((TextView) menu.findViewById(R.id.tv_message_options_3)).getText().toString());
    }

    @Test
    public void aGroupTextOfMine_listsWhoHasReadIt() throws Exception {
        receiptsOn();
        WebMeeting team = group();
        MessageActivity chat = open(new Intent().putExtra(MessageActivity.TALK_WEBMEETING, team)).get();
        chat.message_content.setText("status, please");
        chat.txt_send.performClick();
        final String[] rid = new String[1];
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                idle();
                try {
                    rid[0] = storedId("status, please");
                    return Boolean.TRUE;
                } catch (AssertionError notYet) {
                    return null;
                }
            }
        });
        // Zhang Wei reads it: his receipt names the group and the message's id
        pjsua.incoming_message(sipAccount(), "<sip:127.0.0.1:5060>", "text/plain",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m u=\"8004_000003e9\" v=\"1\" g=\"g_8001_000003e9_8004_000003e9\""
                        + " t=\"103\" r=\"8001_000003e9\" s=\"1700000300\" k=\"901\" l=\"0\"><r>g_team," + rid[0] + "</r></m>");

        // the readers list of the message, as its receipt line opens it
        final Intent list = new Intent(app, ReceiptsMembersActivity.class).putExtra("resource_id", rid[0])
                .putExtra("groupMember", team.getUid());
        ReceiptsMembersActivity receipts = SignedIn.waitFor(new Callable<ReceiptsMembersActivity>() {
            public ReceiptsMembersActivity call() {
                ReceiptsMembersActivity shown = Robolectric.buildActivity(ReceiptsMembersActivity.class, list).setup().get();
                return ((TextView) shown.findViewById(R.id.rb_right)).getText().toString().endsWith("(1)") ? shown : null;
            }
        });
        receipts.findViewById(R.id.rb_right).performClick();
        ListView members = (ListView) receipts.findViewById(R.id.listView);
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("Zhang Wei", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    // ---- helpers ----

    /** The enterprise has receipts switched on: the sync after sign-in reads that from its profile. */
    private void receiptsOn() throws Exception {
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((com.obvaren.emicall.EmiCallApplication) app).isReceiptState() ? Boolean.TRUE : null;
            }
        });
    }

    /** Pulls the chat until its newest message's receipt line reads the given text. */
    private static void waitForReceipt(final MessageActivity chat, final String text) throws Exception {
        final ListView lv = (ListView) chat.findViewById(R.id.lv_message);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pull(chat);
                if (chat.messageAdapter.getCount() == 0) {
                    return null;
                }
                View row = chat.messageAdapter.getView(chat.messageAdapter.getCount() - 1, null, lv);
                return text.equals(((TextView) row.findViewById(R.id.tv_receipt)).getText().toString()) ? Boolean.TRUE : null;
            }
        });
    }

    /**
     * The user's pull on the chat, whose page comes back before the next look. Each pull's task holds the
     * app's one-at-a-time task queue for half a second: pulls at every poll would pile up there, hold back
     * the next test's tasks, and come back into the next test's set-up.
     */
    private static void pull(MessageActivity chat) throws Exception {
        chat.onRefresh();
        SignedIn.queuedTasksRun();
    }

    /** The resource id the server gave a stored message. */
    private String storedId(String body) {
        Cursor c = app.getContentResolver().query(ChatMessage.MESSAGES_URI, new String[] { "resource_id" },
                "body = ?", new String[] { body }, null);
        try {
            assertTrue(body, c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    /** The stack id of the registered account. */
    static int sipAccount() {
        int account = -1;
        for (int id = 0; id < 1000; id++) {
            if (pjsua.acc_is_valid(id) == org.pjsip.pjsua.pjsuaConstants.PJ_TRUE) {
                account = id;
            }
        }
        return account;
    }

    /** The sorted mime types of the chat's rows once it shows this many (the chat is opened anew). */
    static java.util.List<String> shown(Intent extras, final int rows) throws Exception {
        final MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtras(extras)).setup().get();
        return SignedIn.waitFor(new Callable<java.util.List<String>>() {
            public java.util.List<String> call() throws Exception {
                pull(chat);
                if (chat.messageAdapter.getCount() < rows) {
                    return null;
                }
                java.util.List<String> types = new ArrayList<String>();
                for (int i = 0; i < chat.messageAdapter.getCount(); i++) {
                    Cursor row = (Cursor) chat.messageAdapter.getItem(i);
                    types.add(row.getString(row.getColumnIndex("mime_type")));
                }
                java.util.Collections.sort(types);
                return types;
            }
        });
    }

    /** Zhang Wei's phone sends a text to the SIP server: its numbered copy is the MESSAGE the server passes on. */
    private static String colleagueSends(String text) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><m u=\"8004_000003e9\" v=\"1\""
                + " g=\"g_8001_000003e9_8004_000003e9\" t=\"0\" r=\"8001_000003e9\"><t>" + text + "</t></m>";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:1046/stub/sip").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("from=" + java.net.URLEncoder.encode("sip:8004_000003e9@127.0.0.1", "UTF-8")
                + "&body=" + java.net.URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8"));
        return new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream(), "UTF-8")).readLine();
    }

    private WebMeeting group() {
        WebMeeting group = new WebMeeting();
        group.setMid("g_team");
        group.setMname("Team");
        group.setUid("8001,8004");
        group.setQuantity("0");
        group.setDescription("8001");
        group.setNotify("1");
        group.setMtime(String.valueOf(System.currentTimeMillis()));
        DBHelper.insertWebMeeting(group);
        return DBHelper.getWebMeetingByMid("g_team");
    }

    private ActivityController<MessageActivity> open(Intent extras) {
        Intent intent = new Intent(app, MessageActivity.class).putExtras(extras);
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        idle();
        return c;
    }

    /** The list's long press on the newest (lowest) row, then the bubble's "position" broadcast. */
    private void longPressNewest(MessageActivity chat) {
        ListView lv = (ListView) chat.findViewById(R.id.lv_message);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv, chat.messageAdapter.getCount() + 1, 0);
        app.sendBroadcast(new Intent("position"));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
