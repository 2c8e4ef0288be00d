/*
 * Signs in against a stub enterprise server, opens the conference screen for two callees and
 * checks the orders recorded by a SIP service bound in its place. A call-change broadcast then
 * makes a confirmed call known to the screen, and leaving must hang that call up.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;

/** Multi-talk: the conference screen calls the chosen members together and leaves on request. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceActivityTest {
    private EnterpriseServer server;

    @Before
    public void signIn() throws Exception {
        server = EnterpriseServer.start();
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void multiTalk_callsTheMembers_andLeaving_hangsUp() {
        // Binds a recording service to the application, so each API call the screen makes is kept
        // as a text order.
        RecordingSipService sip = RecordingSipService.bindTo(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.obvaren.emicall.phone.action.INCONFERENCECALL").putExtra("callee", "8002,8004");
        ConferenceActivity screen = Robolectric.buildActivity(ConferenceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The comma-separated callee extra is passed through unchanged in the room-call order.
        assertTrue(sip.orders.toString(), sip.orders.contains("makeRoomCall ptt 8002,8004"));

        // Call id 7 is broadcast as confirmed, so the leave button has a call to end: "hangup 7 0"
        // names that id with code 0.
        SipCallSession session = new SipCallSession(7);
        session.setCallState(SipCallSession.STATE_CONFIRMED);
        session.setRemoteUri("sip:8001ptt@127.0.0.1");
        screen.sendBroadcast(new Intent("com.service.CALL_CHANGED").putExtra("call_info", session));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_leave).performClick();
        assertTrue(sip.orders.toString(), sip.orders.contains("hangup 7 0"));
    }
}
