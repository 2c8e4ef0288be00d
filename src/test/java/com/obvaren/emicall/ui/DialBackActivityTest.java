/*
 * Checks the route a call to extension 8004 takes, which depends on the member's call-in type. The
 * first test sets member 8001's stored callintype to 1 before sign-in and registers a tel: dialer
 * activity. It expects CallUtils.callNumber to start ACTION_CALL to the enterprise's switchboard
 * number. The second test signs in another member, picks call-in type 4 in the settings dialog,
 * and waits for server, contact and SIP profile to catch up. It then expects DialBackActivity to
 * confirm a call to 8004 and to write a call-log row after hang-up.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.ListView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.ui.prefs.PrefsMainActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The call-in types' calls: through the switchboard the PBX names, or through DialBackActivity (call-back). */
@RunWith(RobolectricTestRunner.class)
public class DialBackActivityTest {
    /** Han Meimei, 8003: her calls ring in the client (call-in type 2); the enterprise also offers call-back (4). */
    private static final String HAN_MOBILE = "13800000002";
    private EnterpriseServer server;
    private EmiSipHome home;

    @Before
    public void startServer() throws Exception {
        // The server is started directly here, and each test signs in on its own through
        // SignedIn.home.
        server = EnterpriseServer.start();
        // the app's agent sends its orders through the running SIP service
        RecordingSipService.bindAgentTo(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mobileAnswerAccount_asksThePbxForTheSwitchboard_andThePhoneDialsIt() throws Exception {
        // the administrator has set the user to answer on the mobile (手机接听): calls go through the switchboard
        CrmSupport.stored(server, "member", "number", "8001").get(0).addProperty("callintype", "1");
        // The server row is changed before sign-in, so the session signs in with call-in type 1
        // already set.
        home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        final Application app = RuntimeEnvironment.getApplication();
        // the phone's own dialer takes tel: calls
        ComponentName dialer = new ComponentName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster");
        // Adds an activity with an ACTION_CALL, DEFAULT and tel: filter to the shadow package
        // manager, so a tel: call intent resolves to an activity.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter tel = new IntentFilter(Intent.ACTION_CALL);
        tel.addCategory(Intent.CATEGORY_DEFAULT);
        tel.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, tel);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The number is dialed only after the SIP service is active and the app reports
                // call-in type 1.
                return ((EmiCallApplication) app).isSipActive() && EmiCallApplication.getCallinType() == 1 ? Boolean.TRUE : null;
            }
        });

        CallUtils.callNumber(home, "8004", "");
        // waitFor hands back the first non-null value. This loop polls the application until some
        // activity has been started.
        Intent dial = SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The expected number is read from the server's enterprise 1001 row, so the test follows
        // whatever switchnumber the server is seeded with.
        assertEquals("tel:" + CrmSupport.storedField(server, "enterprise", "eid", "1001", "switchnumber"), dial.getDataString());
    }

    @Test
    public void callBackChosenInTheSettings_afterTheServicesProfileRefresh_placesTheCallAndLogsIt() throws Exception {
        home = SignedIn.home(server, HAN_MOBILE);
        // she chooses "同时振铃" (call-back) among the call-in types of the settings
        Intent settings = AppsSupport.openFromMeTab(home, R.id.system_setting);
        PrefsMainActivity prefs = Robolectric.buildActivity(PrefsMainActivity.class, settings).setup().get();
        prefs.findViewById(R.id.set_call_in_type).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.room_listview);
        // Finds the position of the call_in_type_4 label by matching adapter items. The loop has
        // no upper bound, so the label must be in the list.
        int callBack = 0;
        while (!prefs.getString(R.string.call_in_type_4).equals(types.getAdapter().getItem(callBack))) {
            callBack++;
        }
        // Clicks the found position with a null view. Only position and id are passed on to the
        // list's listener.
        types.performItemClick(null, callBack, callBack);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Both sides must agree on type 4: the member row for 8003 on the server and the
                // app's own contact record.
                return "4".equals(SignedIn.memberField(server, "number", "8003", "callintype"))
                        && WebUrlManager.getInstance().getContact().callintype == 4 ? Boolean.TRUE : null;
            }
        });

        // the SIP service refreshes the account from the server 30 s after it started
        final SipProfile signedIn = WebUrlManager.getInstance().getProfile();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WebUrlManager.getInstance().getProfile() != signedIn ? Boolean.TRUE : null;
            }
        });
        // the refreshed profile is still her account for its readers (the meeting answers take her phone from it)
        assertEquals("8003", WebUrlManager.getInstance().getProfile().phone);

        CallUtils.callNumber(home, "8004", "");
        // With type 4, callNumber starts DialBackActivity from home instead of a tel: intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DialBackActivity.class.getName(), open.getComponent().getClassName());
        // Binding to the running service happens before the screen is built and set up.
        RecordingSipService.bindRunningServiceTo(RuntimeEnvironment.getApplication());
        ActivityController<DialBackActivity> controller = Robolectric.buildActivity(DialBackActivity.class, open).setup();
        final DialBackActivity screen = controller.get();
        // the call-back call reaches the other side
        SipCallSession call = SignedIn.waitFor(new Callable<SipCallSession>() {
            public SipCallSession call() {
                SipCallSession s = screen.callSession;
                return s != null && s.getCallState() == SipCallSession.STATE_CONFIRMED ? s : null;
            }
        });
        // The enterprise id as eight zero-padded lowercase hex digits. For example, an id of 1001
        // gives "000003e9", so the remote URI must contain "8004_000003e9".
        String eid = String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
        assertTrue(call.getRemoteUri(), call.getRemoteUri().contains("8004_" + eid));

        // The hang-up button finishes the screen. The controller then takes it through pause, stop
        // and destroy before the log is read.
        screen.findViewById(R.id.tv_dial_disconnct).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // The query has no selection or order, so the first row returned is the one checked
        // against the call's remote URI.
        Cursor log = screen.getContentResolver().query(CallLogContract.CONTENT_URI, null, null, null, null);
        assertTrue(log.moveToFirst());
        assertEquals(call.getRemoteUri(), log.getString(log.getColumnIndex("number")));
        log.close();
    }
}
