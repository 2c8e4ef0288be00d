/*
 * Drives a Robolectric test through sign-in: startServer and trustServer prepare the server and
 * HTTPS trust, newProcess clears leftover singletons, and home fills the registration screen,
 * waits out each stage, starts SipService by hand and returns the main screen once the directory
 * has loaded. waitFor and queuedTasksRun are the shared ways to let main-looper and background
 * work finish, always by idling the main looper from the test thread. Cleared caches and server
 * trust are preconditions of home, which the two-argument form sets up itself. memberField reads
 * the server's store directly so a test can check what registration saved.
 */
package com.obvaren.emicall.ui.wizards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvaren.emicall.R;

import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.ui.EmiSipHome;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubserver.EnterpriseServer;

/**
 * Test support for the contact screens: a user registers on the replacement server through
 * RegCodeActivity, reaches EmiSipHome, and the directory is synced.
 */
public final class SignedIn {
    /** Wang Fang, 8001, administrator of the seeded enterprise (stubs/server/seed.json). */
    public static final String ADMIN_MOBILE = "13800000000";

    /**
     * No instances: every member is static and shares state only through the app's singletons and
     * the JVM-wide HTTPS factory.
     */
    private SignedIn() {
    }

    /**
     * Starts the replacement server on its fixed ports, waiting while another test run still holds
     * them (at most 5 minutes).
     */
    public static EnterpriseServer startServer() throws InterruptedException {
        // The loop has no bound of its own; i counts failed starts, so the 151st busy failure (i =
        // 150) is rethrown after 150 sleeps of 2 s, 300 s in all.
        for (int i = 0; ; i++) {
            try {
                return EnterpriseServer.start();
            } catch (IllegalStateException busy) {
                if (i >= 150) {
                    throw busy;
                }
                Thread.sleep(2000);
            }
        }
    }

    /**
     * The device trusts the server's certificate (the stand-in's is self-signed; it is the one the app ships
     * as its asset): the app's HttpsURLConnection calls (getinfo) accept it.
     */
    public static void trustServer() throws Exception {
        // load(null, null) makes an empty store, so the one certificate from the asset is the only
        // one trusted; the factory set below replaces the default for every HttpsURLConnection
        // opened afterwards, in this test and later ones.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("_.emic.com.cn_bundle.crt");
        // The stream is closed even when the certificate fails to parse.
        try {
            trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
        } finally {
            in.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** How a step taps a control. */
    public interface Tap {
        /**
         * Every control a step presses goes through this, so a caller can press controls some
         * other way than performClick.
         */
        void on(View control);
    }

    /** Taps by calling the control's click. */
    public static final Tap CLICK = new Tap() {
        public void on(View control) {
            control.performClick();
        }
    };

    /** Registers the seeded member with this mobile and returns the main screen once the directory is loaded. */
    public static EmiSipHome home(final EnterpriseServer server, final String mobile) throws Exception {
        // Cleared state and server trust come first, so the registration screen built next starts
        // without the last test's agent or contacts.
        newProcess();
        return home(server, mobile, Robolectric.buildActivity(RegCodeActivity.class, new Intent()).setup(), CLICK);
    }

    /** What a new process would start with: no singletons left from the last test; the device trusts the server. */
    public static void newProcess() throws Exception {
        // a new test is a new process: the agent singleton must not keep the last test's application
        com.obvaren.emicall.service.EmiCallAgent.getInstance().stop();
        // nor the contact cache the last test's members (the signed-in account is looked up there)
        com.obvaren.emicall.cache.CacheRegistry.ContactCache.getInstance().clearCache();
        trustServer();
    }

    /** As home(server, mobile), on this registration screen, each control tapped so. */
    public static EmiSipHome home(final EnterpriseServer server, final String mobile,
            final org.robolectric.android.controller.ActivityController<RegCodeActivity> regScreen, Tap tap)
            throws Exception {
        final RegCodeActivity reg = regScreen.get();
        reg.numberInput.setText(mobile);
        tap.on(reg.checkMobileButton);
        // several server entries may answer for the enterprise: the first one offered is taken
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reg.codeInputLayout.getVisibility() == View.VISIBLE
                        || reg.belongedEnterpriseLayout.getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
            }
        });
        // When the enterprise choice showed instead, confirming it moves on to the code entry.
        if (reg.codeInputLayout.getVisibility() != View.VISIBLE) {
            tap.on(reg.findViewById(com.obvaren.emicall.R.id.btn_belonged_enterprise_ok));
        }
        // The server is asked for the code it last issued to this mobile only once the code entry
        // is visible; a null answer keeps the wait polling.
        String code = waitFor(new Callable<String>() {
            public String call() {
                return reg.codeInputLayout.getVisibility() == View.VISIBLE ? server.lastCode(mobile) : null;
            }
        });
        // The code is split one character per box; it must be at least 4 characters long, or
        // substring throws.
        reg.codeInput1.setText(code.substring(0, 1));
        reg.codeInput2.setText(code.substring(1, 2));
        reg.codeInput3.setText(code.substring(2, 3));
        reg.codeInput4.setText(code.substring(3, 4));
        tap.on(reg.regCodeOkButton);
        // Confirming the code makes the app start a service, which Robolectric only records, so
        // the recorded Intent is taken from the application's shadow.
        Intent service = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
        });
        // The service is then created and given that Intent by hand, with flags 0 and start id 1,
        // since nothing else would run it.
        Robolectric.buildService(SipService.class, service).create().startCommand(0, 1);
        Intent homeIntent = waitFor(new Callable<Intent>() {
            public Intent call() {
                // as the app's agent (set up by the splash, skipped here) forwards the account's registration;
                // the screen's own 5 s timer is one-shot and may fire before the service registers
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.service.ACCOUNT_STATUS_CHANGED"));
                // Each poll resends the broadcast and checks whether reg has opened its next
                // screen; that Intent is what the main screen is built from below.
                return shadowOf(reg).getNextStartedActivity();
            }
        });
        // the registration screen has finished: Android destroys it (else its receiver reopens the main screen
        // on each later account status change)
        regScreen.pause().stop().destroy();
        // its one-shot 5 s login timer would bring the main screen forward once more, into a later step's started
        // screens: the test stops it
        if (reg.loginTimer != null) {
            reg.loginTimer.cancel();
        }
        // status broadcasts the loop above sent before the screen went away still reach it: their openings are dropped
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each entry it returns, so this empties reg's queue of
        // screens opened by those late broadcasts.
        while (shadowOf(reg).getNextStartedActivity() != null) {
            // drop it
        }
        // the last test's main screen was never stopped: its static tab page would make this one skip opening its tab
        EmiSipHome.page = -1;
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, homeIntent).setup().get();
        // the main screen offers to download the directory: the user agrees
        Dialog offer = ShadowDialog.getLatestDialog();
        // There may be no dialog, or a different one; only the directory download offer,
        // recognised by its text, is confirmed.
        TextView info = offer == null ? null : (TextView) offer.findViewById(R.id.txt_info);
        if (info != null && info.getText().toString().equals(home.getString(R.string.dowload_contacts_tips))) {
            tap.on(offer.findViewById(R.id.txt_confirm));
        }
        // The wait ends only when loading has finished and account 8004 is in the directory, so a
        // finished but incomplete load keeps waiting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WebContactInfo.getInstance().getLoadFinished()
                        && WebContactInfo.getInstance().getContactByAccount("8004") != null ? Boolean.TRUE : null;
            }
        });
        return home;
    }

    /** Runs the main looper until the condition gives a value (at most 60 s). */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // 600 rounds of 100 ms give the 60 s limit, not counting the time idle() and the condition
        // take.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Null means not yet; any other value, even Boolean.FALSE, ends the wait, which is why
            // the conditions here return null instead of false.
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the background tasks queued so far have run (the app's tasks run one at a time, in
     * order), then runs on the main looper what they posted.
     */
    public static void queuedTasksRun() throws Exception {
        // A marker task is queued behind everything already on the serial executor; when it counts
        // down, all earlier tasks have run.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
        // Results the tasks posted to the main thread run only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the server's stored member with this extension number, or null when there is none. */
    public static String memberField(EnterpriseServer server, String key, String value, String field) throws Exception {
        // The store's where method is called by reflection with setAccessible; the first argument
        // is fixed to member, and key and value pick the rows.
        Object store = server.store();
        Method where = store.getClass().getDeclaredMethod("where", String.class, String.class, String.class);
        where.setAccessible(true);
        List<?> found = (List<?>) where.invoke(store, "member", key, value);
        if (found.isEmpty()) {
            return null;
        }
        com.google.gson.JsonObject m = (com.google.gson.JsonObject) found.get(0);
        // Only the first match is read; a present field gives its string and a missing one gives
        // an empty string, so null is kept for no member at all.
        return m.has(field) ? m.get(field).getAsString() : "";
    }
}
