/*
 * Opening RegCodeActivity with a registration SMS already in the inbox must register the account
 * with no typing. Each test starts the local EnterpriseServer and gives HttpsURLConnection a
 * default socket factory that accepts its certificate. Afterwards it restores the previous factory
 * and stops the server. The test has the server issue a code and writes an SMS carrying it into
 * the Inbox provider. It then opens the activity and waits until the activity starts the SIP
 * service and a profile exists.
 */
package com.obvaren.emicall.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import stubserver.EnterpriseServer;

/**
 * A registration SMS already in the inbox registers the account when the registration screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRegistrationTest {

    private static final String MOBILE = "13800000001";

    private EnterpriseServer server;
    private SSLSocketFactory systemSocketFactory;

    /** The phone's SMS inbox. */
    public static class Inbox extends ContentProvider {
        /**
         * Static so the test can set the message before Robolectric creates the provider.
         */
        static String body;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and order and returns one row with a "body"
         * column, so any query the activity makes sees just this message.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
            cursor.addRow(new Object[] { body });
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = EnterpriseServer.start();
        // the device trusts the server's certificate (the stand-in's is self-signed)
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        // Saved before it is replaced so stopServer can restore it for later tests.
        systemSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemSocketFactory);
        server.stop();
    }

    @Test
    public void registrationSms_registersTheAccount() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The request is expected to return 0; only after it does server.lastCode(MOBILE) hold the
        // code the SMS carries.
        assertEquals(0, WebService.getInstance().getRegKeyFromWeb("127.0.0.1", MOBILE, "02586001000", "0"));
        // The body is built from the app's own resource strings so it matches what the activity
        // reads. It holds the end marker, then PBX, mobile and key as label:value pairs ending in
        // semicolons, then the expiry label.
        Inbox.body = app.getString(R.string.reg_sms_end) + app.getString(R.string.registerPbx) + ":02586001000;"
                + app.getString(R.string.registerMobile) + ":" + MOBILE + ";"
                + app.getString(R.string.registerKey) + ":" + server.lastCode(MOBILE) + ";"
                + app.getString(R.string.registerExpireTime);
        // Registered under the authority "sms" so content queries on that authority resolve to
        // Inbox.
        Robolectric.setupContentProvider(Inbox.class, "sms");

        Robolectric.buildActivity(RegCodeActivity.class, new Intent()).setup();

        Intent service = null;
        // Up to 100 rounds of 100 ms, about 10 s in all. Each round sleeps, idles the main looper
        // to handle posted work, then looks for a started service.
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals("com.obvaren.emicall.service.SipService", service.getAction());
        assertNotNull(WebUrlManager.getInstance().getProfile());
    }
}
