package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.CallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Call-back mode: when the account's call-in type says so, a call goes through DialBackActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialBackActivityTest {
    private EnterpriseServer server;
    private EmiSipHome home;

    @Before
    public void signIn() throws Exception {
        server = EnterpriseServer.start();
        // the administrator has set the user to answer on the mobile (手机接听): calls go through the switchboard
        CrmSupport.stored(server, "member", "number", "8001").get(0).addProperty("callintype", "1");
        // the app's agent sends its orders through the running SIP service
        RecordingSipService.bindAgentTo(RuntimeEnvironment.getApplication());
        home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mobileAnswerAccount_asksThePbxForTheSwitchboard_andThePhoneDialsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // the phone's own dialer takes tel: calls
        ComponentName dialer = new ComponentName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter tel = new IntentFilter(Intent.ACTION_CALL);
        tel.addCategory(Intent.CATEGORY_DEFAULT);
        tel.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, tel);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((EmiCallApplication) app).isSipActive() && EmiCallApplication.getCallinType() == 1 ? Boolean.TRUE : null;
            }
        });

        CallUtils.callNumber(home, "8004", "");
        Intent dial = SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + CrmSupport.storedField(server, "enterprise", "eid", "1001", "switchnumber"), dial.getDataString());
    }

    @Test
    public void callBackAccount_callsThroughTheCallBackScreen_whichPlacesAndLogsTheCall() {
        WebUrlManager.getInstance().getContact().callintype = 4;
        CallUtils.callNumber(home, "8004", "");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DialBackActivity.class.getName(), open.getComponent().getClassName());

        RecordingSipService sip = RecordingSipService.bindTo(RuntimeEnvironment.getApplication());
        ActivityController<DialBackActivity> controller = Robolectric.buildActivity(DialBackActivity.class, open).setup();
        DialBackActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        String eid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
        assertTrue(sip.orders.toString(), sip.orders.contains("setCredentials conf 8004_" + eid));

        SipCallSession session = new SipCallSession(5);
        session.setCallState(SipCallSession.STATE_CONFIRMED);
        session.setRemoteUri("sip:8004@127.0.0.1");
        screen.sendBroadcast(new Intent("com.service.CALL_CHANGED").putExtra("call_info", session));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_dial_disconnct).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(sip.orders.contains("getCallState 5 0"));
        Cursor log = screen.getContentResolver().query(CallLogContract.CONTENT_URI, null, null, null, null);
        assertTrue(log.getCount() > 0);
        log.close();
    }
}
