/*
 * Walks a new user from entering a mobile number, through the code checks, to the main screen and
 * its five tabs, against the local EnterpriseServer. First a wrong code is entered, then the right
 * code made to look expired by editing the server's record through reflection, then the right code
 * in time, and each outcome is checked. After registration the test runs SipService by hand and
 * sends the account-status broadcast until the activity opens the dialer. It then clicks each tab.
 * waitFor drives every asynchronous step by idling the main looper between polls.
 */
package com.obvaren.emicall.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.ui.AppFragment;
import com.obvaren.emicall.ui.ContactsFragment;
import com.obvaren.emicall.ui.DialerFragment;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.ui.SettingFragment;
import com.obvaren.emicall.ui.messages.MessageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.EnterpriseServer;

/**
 * A new user registers against the replacement server (stubs/server, 127.0.0.1:1046/1047) and
 * reaches the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static final String MOBILE = "13800000001";

    private EnterpriseServer server;
    private SSLSocketFactory systemSocketFactory;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
        // Saved before SignedIn.trustServer() replaces it, so stopServer can put it back for later
        // tests.
        systemSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SignedIn.trustServer();
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemSocketFactory);
        server.stop();
    }

    @Test
    public void newUser_registersWithCode_andReachesTheMainScreenTabs() throws Exception {
        final RegCodeActivity activity = Robolectric.buildActivity(RegCodeActivity.class, new Intent()).setup().get();

        activity.numberInput.setText(MOBILE);
        activity.checkMobileButton.performClick();
        // the enterprise found for the number: picked at once, or chosen from the list
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.codeInputLayout.getVisibility() == View.VISIBLE
                        || activity.belongedEnterpriseLayout.getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
            }
        });
        // Only the list case needs a click; when the code layout shows instead, the enterprise was
        // picked already.
        if (activity.belongedEnterpriseLayout.getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.btn_belonged_enterprise_ok).performClick();
        }
        // the code is requested by phone
        String code = waitFor(new Callable<String>() {
            public String call() {
                return server.lastCode(MOBILE);
            }
        });

        // a wrong code shows the code's own message and keeps the screen
        enterCode(activity, code.equals("0000") ? "1111" : "0000");
        // The code entered just above always differs from the real one: "1111" when the real code
        // is "0000", otherwise "0000".
        activity.regCodeOkButton.performClick();
        String shown = waitFor(new Callable<String>() {
            public String call() {
                // The latest dialog may not exist yet or may lack the prompt view. Either case
                // returns null, so waitFor keeps polling.
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                View prompt = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_prompt);
                return prompt == null ? null : ((TextView) prompt).getText().toString();
            }
        });
        assertEquals(activity.getString(R.string.registerKey_invalidate), shown);
        assertEquals(View.VISIBLE, activity.codeInputLayout.getVisibility());

        // the right code once its time is up shows the code's own message too
        String[] sent = sentCodes().get(MOBILE);
        String sentAt = sent[2];
        // The map hands back the live array, so this write changes the server's record in place. A
        // send time of "0" is the epoch, long past any expiry, and the saved sentAt is written
        // back afterwards so the same code is accepted on the next try.
        sent[2] = "0";
        enterCode(activity, code);
        activity.regCodeOkButton.performClick();
        final String expired = activity.getString(R.string.registerKey_expired);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                View prompt = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_prompt);
                return prompt != null && expired.equals(((TextView) prompt).getText().toString()) ? Boolean.TRUE : null;
            }
        });
        sent[2] = sentAt;

        enterCode(activity, code);
        activity.regCodeOkButton.performClick();
        final Intent service = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
        });
        assertEquals("com.obvaren.emicall.service.SipService", service.getAction());
        // the system would now run the service the app asked for
        Robolectric.buildService(SipService.class, service).create().startCommand(0, 1);

        // Robolectric runs no service on its own, so the service was created and sent startCommand
        // with flags 0 and start id 1 above. Each poll sends the status broadcast again, so it
        // still arrives if the activity registers its receiver after an earlier send.
        Intent home = waitFor(new Callable<Intent>() {
            public Intent call() {
                // as the app's agent (set up by the splash, skipped here) forwards the account's registration
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.service.ACCOUNT_STATUS_CHANGED"));
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        assertEquals("com.phone.action.DIALER", home.getAction());

        EmiSipHome main = Robolectric.buildActivity(EmiSipHome.class, home).setup().get();
        assertTab(main, R.id.iv_tab_message, MessageListFragment.class);
        assertTab(main, R.id.iv_tab_contacts, ContactsFragment.class);
        assertTab(main, R.id.iv_tab_calllog, DialerFragment.class);
        assertTab(main, R.id.iv_tab_application, AppFragment.class);
        assertTab(main, R.id.iv_tab_me, SettingFragment.class);
    }

    /** The server's record of sent codes: mobile -> {code, eid, sent at (ms)}. */
    @SuppressWarnings("unchecked")
    private java.util.Map<String, String[]> sentCodes() throws Exception {
        java.lang.reflect.Field codes = server.store().getClass().getDeclaredField("codes");
        codes.setAccessible(true);
        return (java.util.Map<String, String[]>) codes.get(server.store());
    }

    private static void enterCode(RegCodeActivity activity, String code) {
        // The code must have at least four characters, one per box in order; a shorter code throws
        // StringIndexOutOfBoundsException.
        activity.codeInput1.setText(code.substring(0, 1));
        activity.codeInput2.setText(code.substring(1, 2));
        activity.codeInput3.setText(code.substring(2, 3));
        activity.codeInput4.setText(code.substring(3, 4));
    }

    private static void assertTab(EmiSipHome main, int tabId, Class<? extends Fragment> type) {
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentById gives a first guess. The loop then takes a visible fragment in
        // R.id.content, the last such one if there are several, because hidden tab fragments can
        // stay attached to the same container.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && f.getId() == R.id.content) {
                shown = f;
            }
        }
        assertNotNull(shown);
        assertTrue(type.getSimpleName() + " expected, got " + shown, type.isInstance(shown));
    }

    /** Runs the main looper until the condition gives a value (at most 20 s). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // 200 rounds with 100 ms sleeps cap the wait at about 20 s plus the time the checks take.
        // The looper is idled before each check so work posted from background threads is handled.
        // Null means not yet, which is why the conditions return null rather than false.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
