/*
 * Drives the meeting screens against a stub enterprise server while a recording SIP service, bound
 * for the agent, keeps each order sent. Setup signs in and waits until SIP is active, since
 * meetings are ordered over that connection. The tests book, start, control and end phone
 * meetings, start a multi-talk, play a stored recording, and set up a video meeting room. Server
 * answers arrive asynchronously, so each test polls with SignedIn.waitFor through callables that
 * answer null until their condition holds. lastOrder() reads back the newest conference order
 * after draining the main looper.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ListView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.ui.videomeeting.VideoMeetingActivity;
import com.obvaren.emicall.ui.videomeeting.VideoMeetingDetailActivity;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.EnterpriseServer;

/** Phone meetings: booking one, the list, detail and join, chairman control; a video meeting room, invites and screen. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListActivityTest {
    /**
     * Name of the meeting whose recording is placed in the server store; the blob key and the
     * call-log item both use it.
     */
    private static final String MEETING = "8001_teleconf_1700000000";
    private EnterpriseServer server;
    /**
     * Records the agent's SIP calls; lastOrder() searches it.
     */
    private RecordingSipService agentSip;

    @Before
    public void signIn() throws Exception {
        server = EnterpriseServer.start();
        // Bound before sign-in, so orders sent during sign-in are also recorded.
        agentSip = RecordingSipService.bindAgentTo(RuntimeEnvironment.getApplication());
        // the seed grants Wang Fang phone and video meetings: the app takes them from her record in the directory
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        final EmiCallApplication app = (EmiCallApplication) RuntimeEnvironment.getApplication();
        // meetings are ordered over the SIP connection: the user waits until the phone is connected
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isSipActive() ? Boolean.TRUE : null;
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bookMeeting_isListedAsBooked_andStartingItFromItsDetailRunsIt() throws Exception {
        // The list is kept as a controller because book() pauses and later brings it back.
        ActivityController<ConferenceListActivity> screen = meetingList("phone_meeting");
        ConferenceListActivity list = screen.get();
        ReserveActivity reserve = book(screen);
        String order = lastOrder();
        // The booking order carries a="a" and shows the picked 13800000003 as 913800000003.
        assertTrue(order, order.contains("a=\"a\"") && order.contains("913800000003"));

        // the conference system answers with the meeting's number: it is listed as booked, as it was booked
        PttCallLogItem item = listed(list, false);
        assertEquals(reserve.titleText.getText().toString(), item.getTitle());
        // The room type text must begin with the room name the list shows.
        assertTrue(reserve.typeText.getText().toString(), reserve.typeText.getText().toString().startsWith(item.getRoom()));
        // The displayed duration is converted to seconds by ReserveActivity and must equal the
        // listed duration string.
        assertEquals(String.valueOf(ReserveActivity.getDurationSeconds(reserve, reserve.durationText.getText().toString())),
                item.getCallDuration());
        // The switch number listed must be the one stored for enterprise 1001.
        assertEquals(CrmSupport.storedField(server, "enterprise", "eid", "1001", "switchnumber"), item.getSwitchNum());
        // its row shows its title, state, time and members, no sample words of the layout
        ListView rows = (ListView) list.findViewById(R.id.conference_listview);
        ArrayList<android.view.View> stray = new ArrayList<android.view.View>();
        for (String word : new String[] {"标题", "姓名", "时间", "拨号"}) {
            // Each word is searched in a freshly built first row; any view showing one is
            // collected in stray.
            rows.getAdapter().getView(0, null, rows).findViewsWithText(stray, word, android.view.View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue(stray.isEmpty());

        // its detail gives the booked room and duration; join: the booked meeting starts now (start time 0) and the
        // conference system calls everyone in
        ReserveDetailActivity detail = start(list);
        assertEquals(reserve.typeText.getText().toString(), ((android.widget.TextView) detail.findViewById(R.id.tv_type_content)).getText().toString());
        assertEquals(reserve.durationText.getText().toString(), ((android.widget.TextView) detail.findViewById(R.id.tv_duration_content)).getText().toString());
        String start = lastOrder();
        // Starting sends a="u" for the listed meeting name with s="0" as start time.
        assertTrue(start, start.contains("a=\"u\"") && start.contains("z=\"" + item.getName() + "\"") && start.contains("s=\"0\""));
        // The same meeting must come back listed as running.
        assertEquals(item.getName(), listed(list, true).getName());
    }

    @Test
    public void chairmanControl_listsTheMembers_mutesOne_removesOne_andEndsTheMeeting() throws Exception {
        ActivityController<ConferenceListActivity> screen = meetingList("phone_meeting");
        final ConferenceListActivity list = screen.get();
        book(screen);
        listed(list, false);
        start(list);
        listed(list, true);
        ListView listView = (ListView) list.findViewById(R.id.conference_listview);
        // A running meeting's row opens the control screen, where a booked one opens its detail,
        // as start() shows.
        listView.getAdapter().getView(0, null, listView).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), open.getComponent().getClassName());
        final ControlActivity control = Robolectric.buildActivity(ControlActivity.class, open).setup().get();
        // Opening control sends a="qs" to learn who is in.
        assertTrue(lastOrder().contains("a=\"qs\""));
        // the conference system tells who is in: both booked members, the colleague's phone has answered
        final ListView members = (ListView) control.findViewById(R.id.contact_list);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two members listed, and the colleague's row reads as entered.
                return control.contactAdapter.getCount() == 2 && info(members, "913800000003").equals(control.getString(R.string.entered_conference)) ? Boolean.TRUE : null;
            }
        });

        // The per-row mute must show up in the adapter's muted list.
        row(members, "913800000003").findViewById(R.id.tv_mute).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return control.contactAdapter.getMutedList().contains("913800000003") ? Boolean.TRUE : null;
            }
        });
        // The conference-wide mute is checked through the screen's allMuted flag.
        control.findViewById(R.id.tv_mute_conference).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return control.allMuted ? Boolean.TRUE : null;
            }
        });
        // a colleague is invited in
        control.findViewById(R.id.tv_func_invite).performClick();
        Intent pick = shadowOf(control).getNextStartedActivity();
        // The invite picker is opened with invite_type "teleinvite"; its result is faked with one
        // number, 8002, which must bring the member count to three.
        assertEquals("teleinvite", pick.getStringExtra("invite_type"));
        ArrayList<String> invitees = new ArrayList<String>();
        invitees.add("8002");
        shadowOf(control).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("sender", invitees));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return control.contactAdapter.getCount() == 3 ? Boolean.TRUE : null;
            }
        });

        // the muted colleague is put out from his row: the conference system counts him out
        row(members, "913800000003").findViewById(R.id.tv_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_confirm).performClick();
        // Removing a member sends a="d", and his row then reads as exited.
        assertTrue(lastOrder(), lastOrder().contains("a=\"d\""));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return control.getString(R.string.exit_conference).equals(info(members, "913800000003")) ? Boolean.TRUE : null;
            }
        });

        control.findViewById(R.id.tv_end_conference).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.txt_confirm).performClick();
        String end = lastOrder();
        // Ending the whole meeting sends a="d" too, and the control screen finishes at once.
        assertTrue(end, end.contains("a=\"d\""));
        assertTrue(control.isFinishing());
        // ended: the list shows it finished
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list must end up with exactly one item, no longer running.
                return list.callLogItems.size() == 1 && !list.callLogItems.get(0).isStillOn() ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void multiTalk_startsAtOnce_isListedRunning_andItsControlListsTheMembers() throws Exception {
        ActivityController<ConferenceListActivity> screen = meetingList("multi_user_talk");
        final ConferenceListActivity list = screen.get();
        // In multi-talk mode the add button opens the contact picker with "multi_reserveinvite",
        // not the booking screen.
        list.findViewById(R.id.iv_add).performClick();
        Intent invite = shadowOf(list).getNextStartedActivity();
        assertEquals("multi_reserveinvite", invite.getStringExtra("invite_type"));
        // The list is paused because the picker now covers it.
        screen.pause();
        ActivityController<ChooseContactsActivity> pickerScreen = Robolectric.buildActivity(ChooseContactsActivity.class, invite).setup();
        ChooseContactsActivity picker = pickerScreen.get();
        ChooseContactsActivityTest.pickBySearch(picker, "Li", "Li Lei");
        ChooseContactsActivityTest.pickBySearch(picker, "Zhang", "Zhang Wei");
        picker.findViewById(R.id.btn_ok).performClick();
        // The order carries t="4" and a picked colleague's number.
        assertTrue(lastOrder(), lastOrder().contains("t=\"4\"") && lastOrder().contains("913800000003"));
        // the conference system starts it at once: the picker closes and the list shows it running
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing() ? Boolean.TRUE : null;
            }
        });
        // The picker is torn down before the list resumes, as when it closes over it.
        pickerScreen.pause().stop().destroy();
        screen.resume();
        PttCallLogItem running = SignedIn.waitFor(new Callable<PttCallLogItem>() {
            public PttCallLogItem call() {
                // The list is copied first because server answers can change it while it is being
                // scanned.
                for (PttCallLogItem i : new ArrayList<PttCallLogItem>(list.callLogItems)) {
                    if (i.getName().contains("cloudconf") && i.isStillOn()) {
                        return i;
                    }
                }
                return null;
            }
        });
        assertTrue(running.getPhoneNumber(), running.getPhoneNumber().contains("913800000003"));

        // its control screen lists the members the conference system counts in: the colleagues' phones have answered
        ListView listView = (ListView) list.findViewById(R.id.conference_listview);
        // The row is found at the running item's own index, since it may not be first.
        listView.getAdapter().getView(list.callLogItems.indexOf(running), null, listView).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiControlActivity.class.getName(), open.getComponent().getClassName());
        final MultiControlActivity control = Robolectric.buildActivity(MultiControlActivity.class, open).setup().get();
        final ListView members = (ListView) control.findViewById(R.id.contact_list);
        assertTrue(lastOrder(), lastOrder().contains("a=\"qs\""));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One member is expected per ";"-separated entry in the item's phone number.
                return control.contactAdapter.getCount() == running.getPhoneNumber().split(";").length
                        && info(members, "913800000003").equals(control.getString(R.string.entered_conference)) ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void meetingDetail_showsTheServersRecording_andDownloadsItToPlay() throws Exception {
        byte[] recording = "ID3 recording".getBytes("UTF-8");
        // The recording is put straight into the server store's private blobs map under
        // "file/1001/" plus the meeting name, where the detail screen looks for it.
        java.lang.reflect.Field blobs = server.store().getClass().getDeclaredField("blobs");
        blobs.setAccessible(true);
        ((java.util.Map<String, byte[]>) blobs.get(server.store())).put("file/1001/" + MEETING, recording);
        // A finished meeting item named MEETING, built by hand so the detail screen asks for its
        // recording.
        PttCallLogItem meeting = new PttCallLogItem(1, MEETING, "98001;98004", "98001;98004", "3600",
                System.currentTimeMillis(), false, "Weekly", "2030-01-01 10:00", "5", "canceled", "", "02586000000", true);
        final ConferenceDetailActivity detail = Robolectric.buildActivity(ConferenceDetailActivity.class,
                new Intent().putExtra("intent_ptt_call_log_item", meeting)).setup().get();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The record layout turns visible only once the server reports a recording.
                return detail.recordLayout.getVisibility() == android.view.View.VISIBLE ? Boolean.TRUE : null;
            }
        });

        detail.findViewById(R.id.tv_conference_play_control).performClick();
        // The download path is private, so it is read by reflection to check the file.
        java.lang.reflect.Field path = ConferenceDetailActivity.class.getDeclaredField("recordFilePath");
        path.setAccessible(true);
        final java.io.File file = new java.io.File((String) path.get(detail));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The download is complete when the file holds all 13 bytes of "ID3 recording" and
                // the play state has left 1.
                return file.length() == recording.length && detail.playState != 1 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void videoMeeting_getsARoomKey_invitesThePickedContactsIntoIt_andListsEachMemberOnce() throws Exception {
        final ConferenceListActivity list = meetings("video_meeting");
        list.findViewById(R.id.iv_add).performClick();
        // The picker only starts once the list has a room key, so the test polls for the started
        // intent.
        Intent invite = SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(list).getNextStartedActivity();
            }
        });
        assertEquals(ChooseContactsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("video_meeting_invite", invite.getStringExtra("invite_type"));
        assertTrue(invite.getStringExtra("room_key").length() > 0);
        // The key passed to the picker must be the list's own roomKey.
        assertEquals(list.roomKey, invite.getStringExtra("room_key"));

        // the picker comes with the user preselected; she adds Zhang Wei's number and confirms
        final ChooseContactsActivity picker = Robolectric.buildActivity(ChooseContactsActivity.class, invite).setup().get();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The picker counts one preselected attendee, the user.
                return picker.preAttendSize == 1 ? Boolean.TRUE : null;
            }
        });
        picker.digits.setText("8004");
        picker.findViewById(R.id.btn_ok).performClick();
        // The picker's result is handed back to the list by hand, since Robolectric does not
        // deliver it between separately built activities.
        shadowOf(list).receiveResult(invite, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // the picked contacts are invited into the room and the meeting screen opens on it
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoMeetingActivity.class.getName(), open.getComponent().getClassName());
        // The meeting screen opens on the same room key.
        assertEquals(list.roomKey, open.getStringExtra("roomKey"));
        assertNotNull(Robolectric.buildActivity(VideoMeetingActivity.class, open).setup().get());

        // the meeting's detail lists each member once
        PttCallLogItem meeting = list.callLogItems.get(0);
        VideoMeetingDetailActivity detail = Robolectric.buildActivity(VideoMeetingDetailActivity.class,
                new Intent().putExtra("number", meeting.getName())).setup().get();
        // The detail joins the participants' names with "、", each name once.
        assertEquals("Wang Fang、Zhang Wei",
                ((android.widget.TextView) detail.findViewById(R.id.tv_participants_content)).getText().toString());
    }

    /**
     * Books a meeting for the user and 13800000003 on the booking screen the list opens (the list waits behind it);
     * the booking screen goes back to the list and closes, and the conference system's answer comes after.
     */
    private static ReserveActivity book(ActivityController<ConferenceListActivity> list) throws Exception {
        // The add button must start the booking screen before anything is filled in.
        list.get().findViewById(R.id.iv_add).performClick();
        Intent book = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), book.getComponent().getClassName());
        // The list is paused and stopped because the booking screen now covers it.
        list.pause().stop();
        ActivityController<ReserveActivity> reserveController = Robolectric.buildActivity(ReserveActivity.class, book).setup();
        ReserveActivity reserve = reserveController.get();
        reserve.findViewById(R.id.rl_type).performClick();
        ListView rooms = (ListView) reserve.roomDialog.findViewById(R.id.room_listview);
        // Picks the first room in the room dialog.
        rooms.performItemClick(null, 0, 0);
        reserve.findViewById(R.id.rl_participants).performClick();
        Intent pick = shadowOf(reserve).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> people = new ArrayList<String>();
        people.add(SignedIn.ADMIN_MOBILE);
        people.add("13800000003");
        // Fakes the picker's result with the user's number and 13800000003.
        shadowOf(reserve).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("sender", people));
        // the answer takes its time on the network: the SIP service's thread is busy until the booking screen has closed
        final CountDownLatch closed = new CountDownLatch(1);
        // Blocks the SIP service's executor until the latch opens, so the server's answer cannot
        // be handled before the booking screen closes.
        RecordingSipService.running().getExecutor().execute(new Runnable() {
            public void run() {
                try {
                    // The wait is capped at ten seconds, so a failing test cannot hang the
                    // executor.
                    closed.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the executor.
                    Thread.currentThread().interrupt();
                }
            }
        });
        // The header button submits the booking and must finish the screen.
        reserve.findViewById(R.id.tv_header_function).performClick();
        assertTrue(reserve.isFinishing());
        // the list it starts is, by its launch mode, the one waiting behind: Android brings it back with the intent
        Intent back = shadowOf(reserve).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                reserve.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        reserveController.pause();
        // Because the list is single-task, the intent goes to the existing list through
        // onNewIntent rather than to a new one.
        list.newIntent(back).restart().resume();
        reserveController.stop().destroy();
        // Only now the executor may handle the server's answer, with the list back in front.
        closed.countDown();
        return reserve;
    }

    /** The member's row on a control screen. */
    private static android.view.View row(ListView members, String number) {
        // Builds a fresh view for the first adapter item equal to the number; no such item fails
        // the test.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (number.equals(members.getAdapter().getItem(i))) {
                return members.getAdapter().getView(i, null, members);
            }
        }
        throw new AssertionError(number + " not listed");
    }

    /** The member's state on his row. */
    private static String info(ListView members, String number) {
        // Reads the member's state text from that row.
        return ((android.widget.TextView) row(members, number).findViewById(R.id.tv_info)).getText().toString();
    }

    /** Waits until the list shows the phone meeting, running or not. */
    private static PttCallLogItem listed(final ConferenceListActivity list, final boolean running) throws Exception {
        return SignedIn.waitFor(new Callable<PttCallLogItem>() {
            public PttCallLogItem call() {
                for (PttCallLogItem i : new ArrayList<PttCallLogItem>(list.callLogItems)) {
                    // Phone meetings are told apart by "teleconf" in their name; the running flag
                    // picks booked or started.
                    if (i.getName().contains("teleconf") && i.isStillOn() == running) {
                        return i;
                    }
                }
                return null;
            }
        });
    }

    /** Starts the listed booked meeting from its detail screen, which it returns. */
    private static ReserveDetailActivity start(ConferenceListActivity list) {
        ListView listView = (ListView) list.findViewById(R.id.conference_listview);
        // The booked meeting is the first row, and tapping it opens its detail.
        listView.getAdapter().getView(0, null, listView).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReserveDetailActivity.class.getName(), detail.getComponent().getClassName());
        ReserveDetailActivity detailScreen = Robolectric.buildActivity(ReserveDetailActivity.class, detail).setup().get();
        detailScreen.findViewById(R.id.tv_start_meeting).performClick();
        // Starting the meeting closes the detail screen.
        assertTrue(detailScreen.isFinishing());
        return detailScreen;
    }

    private static ConferenceListActivity meetings(String tag) {
        return meetingList(tag).get();
    }

    /**
     * Builds the list through resume, with display_tag choosing which meetings it shows.
     */
    private static ActivityController<ConferenceListActivity> meetingList(String tag) {
        Intent intent = new Intent().putExtra("display_tag", tag);
        return Robolectric.buildActivity(ConferenceListActivity.class, intent).setup();
    }

    private String lastOrder() {
        // Drains the main looper first so orders posted by the screens are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = agentSip.orders.size() - 1; i >= 0; i--) {
            // Searches backwards for the newest logEvent that carries a "<tc" order.
            if (agentSip.orders.get(i).startsWith("logEvent") && agentSip.orders.get(i).contains("<tc")) {
                return agentSip.orders.get(i);
            }
        }
        // Fails with every recorded order when none matches.
        throw new AssertionError("no order sent: " + agentSip.orders);
    }
}
