/*
 * Drives the in-call screen against the test enterprise server and a recording SIP binder. Setup
 * signs in as the administrator, binds the recorder, then opens the screen for callee 8004. Each
 * test fakes the SIP service's broadcasts (call changed, transaction info) and checks what the
 * screen shows and which orders the recorder collected. The recorder is bound before the activity
 * is built so that the screen's bind reaches it.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The in-call screen: it places the call on the SIP service, follows its state and sends the user's orders. */
@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {
    /**
     * Call id carried by every faked session, so orders about the call name it, as in "hangup 3
     * 0".
     */
    private static final int CALL_ID = 3;
    private EnterpriseServer server;
    private RecordingSipService sip;
    private InCallActivity screen;

    @Before
    public void callZhangWei() throws Exception {
        server = EnterpriseServer.start();
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // Registered before the screen exists, so the binding made while it is set up gets this
        // recorder.
        sip = RecordingSipService.bindTo(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.obvaren.emicall.phone.action.INCALL");
        intent.putExtra("callee", "8004");
        screen = Robolectric.buildActivity(InCallActivity.class, intent).setup().get();
        // Drains main-looper tasks queued during setup, so orders sent from them are recorded
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        // Stopped after each test, so every test runs against a server of its own.
        server.stop();
    }

    @Test
    public void placesTheCall_showsConnectedAndTimer_hangUpEndsAndLogs() throws Exception {
        // The room suffix is the enterprise id as eight lowercase hex digits: an id of 42 becomes
        // 0000002a, so the expected order reads "makeRoomCall conf 8004_0000002a".
        String eid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
        assertTrue(sip.orders.toString(), sip.orders.contains("makeRoomCall conf 8004_" + eid));

        // A confirmed state marks the call answered and sets the timer text to zero.
        callState(SipCallSession.STATE_CONFIRMED);
        assertTrue(screen.answered);
        assertEquals("00:00:00", screen.callingText.getText().toString());
        Intent answered = new Intent("com.service.CALL_TSX_INFO");
        answered.putExtra("call_tsx_info", 0);
        screen.sendBroadcast(answered);
        // Returns null for "not yet" and TRUE once the timer shows a second between 1 and 9, so
        // the timer is running.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.callingText.getText().toString().matches("00:00:0[1-9]") ? Boolean.TRUE : null;
            }
        });
        // the first transaction event fills the name line with the callee's name, and nothing else is in it
        assertEquals("Zhang Wei", screen.nameText.getText().toString());

        screen.findViewById(R.id.btn_hangup).performClick();
        // Moves the main looper's clock on by a second, so tasks delayed after the hang-up run
        // before the call log is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sip.orders.contains("hangup " + CALL_ID + " 0"));
        Cursor log = screen.getContentResolver().query(CallLogContract.CONTENT_URI, null, null, null, null);
        // Any row in the call log passes, and its contents are not checked.
        assertTrue(log.getCount() > 0);
        log.close();
    }

    @Test
    public void muteSpeakerKeypadAndInvite_goToTheService() throws InterruptedException {
        callState(SipCallSession.STATE_CONFIRMED);
        Thread.sleep(40); // keys within 30 ms of the connect are shown but not sent
        screen.findViewById(R.id.btn_mute).performClick();
        screen.findViewById(R.id.btn_speaker).performClick();
        // The key is passed as both key code and digit: the digit is shown, and the order carries
        // the key code KEYCODE_5, not the character.
        screen.onDialKey(KeyEvent.KEYCODE_5, 5);
        assertEquals("5", screen.digitsText.getText().toString());
        assertTrue(sip.orders.toString(), sip.orders.contains("setMicrophoneMute true"));
        assertTrue(sip.orders.contains("setSpeakerOn true"));
        assertTrue(sip.orders.contains("sendDtmf " + CALL_ID + " " + KeyEvent.KEYCODE_5));

        // Invite opens the contact chooser for a result, and that result is handed back by hand
        // below.
        screen.findViewById(R.id.btn_invite).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        ContactItem picked = new ContactItem();
        picked.number = "8002";
        ArrayList<ContactItem> sender = new ArrayList<ContactItem>();
        sender.add(picked);
        // The picked contacts travel as a list under "sender", and the single number 8002 should
        // become a header order for call 3 with type 1.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("sender", sender));
        assertTrue(sip.orders.toString(), sip.orders.contains("setHeader " + CALL_ID + " 8002 1"));
    }

    /**
     * Fakes the SIP service's call-changed broadcast for call 3 with the given state and a remote
     * URI naming 8004. It then drains the main looper so the screen's receiver has run before the
     * caller asserts.
     */
    private void callState(int state) {
        SipCallSession session = new SipCallSession(CALL_ID);
        session.setCallState(state);
        session.setRemoteUri("sip:8004@127.0.0.1");
        Intent changed = new Intent("com.service.CALL_CHANGED");
        changed.putExtra("call_info", session);
        screen.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
