/*
 * Robolectric tests of where SplashActivity sends the user: the first-run guide, registration, the
 * main screen, or the contact picker for shared content. Each test builds the splash from an
 * intent and reads the next activity it starts. The later-run tests first store namsip_first_run
 * as false, and savedAccount also inserts a SIP account and reloads the profile. The waits poll
 * the main looper, because the splash moves on only after posted work or a timer.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRun_opensTheGuide_andCallsNoServer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // Read with no idling, so the guide must be started during setup itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("splash"));

        // the background tasks the start queued, and those they queue, have run: none posted to a server
        for (int i = 0; i < 2; i++) {
            SignedIn.queuedTasksRun();
        }
        // ShadowLog holds every log line written during the test. A DownloadByPost message marks a
        // server post, and the failure message names its tag.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.tag + " posted", "DownloadByPost".equals(line.msg));
        }
    }

    @Test
    public void laterRun_withoutAccount_opensRegistration() throws Exception {
        // Written before the splash is built, so its create step reads the stored value.
        new PreferenceStore(RuntimeEnvironment.getApplication()).put("namsip_first_run", false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        Intent next = null;
        // At most 50 rounds of 100 ms, about 5 s; the loop stops at the first activity started.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(RegCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A later run: the first-run guide is done and an account is saved. */
    private static EmiCallApplication savedAccount() {
        EmiCallApplication app = (EmiCallApplication) RuntimeEnvironment.getApplication();
        new PreferenceStore(app).put("namsip_first_run", false);
        SipProfile account = new SipProfile();
        account.username = "8002";
        account.password = "pw8002";
        account.server = "sip:127.0.0.1:5060";
        // getDbContentValues turns the profile into the row the account provider stores; only
        // username, password and server are set.
        app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
        // Called after the insert, so the reload includes the new row.
        app.reloadSipProfile();
        return app;
    }

    @Test
    public void laterRun_withSavedAccount_opensTheMainScreen() throws Exception {
        savedAccount();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // no account status broadcast without a SIP registration: the splash timer moves on
        Intent next = null;
        // Up to 80 rounds, about 8 s, which leaves room for the splash timer before the main
        // screen starts.
        for (int i = 0; i < 80 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("com.phone.action.DIALER", next.getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dialAndShareIntents_withSavedAccount_reachTheMainScreenAndThePicker() throws Exception {
        EmiCallApplication app = savedAccount();

        // a tel: link dialled from another app: the main screen calls the number
        Intent call = nextScreen(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:8003")));
        assertEquals("com.phone.action.CALL", call.getAction());
        assertTrue(call.getBooleanExtra("dial", false));
        assertEquals("tel:8003", call.getDataString());
        // The intent is checked by its action, then resolved through the package manager to find
        // which activity takes it.
        assertEquals(EmiSipHome.class.getName(), app.getPackageManager().resolveActivity(call, 0).activityInfo.name);

        // text shared from another app: the contact picker opens with it
        Intent picker = nextScreen(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals(ChooseContactsActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("is_share_intent", false));
        assertEquals("hello", picker.getStringExtra("share_text"));
    }

    @Test
    public void pictureShared_fromAProviderWithoutAFilePath_reachesThePicker() throws Exception {
        savedAccount();
        // Registers SharedFiles under the authority com.example.files, so the content URI below
        // resolves to it.
        Robolectric.setupContentProvider(SharedFiles.class, "com.example.files");

        Intent picker = nextScreen(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.files/a.jpg")));
        assertEquals(ChooseContactsActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("is_share_intent", false));
    }

    /** Another app's file provider: it names the file but gives no path on the device. */
    public static class SharedFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            rows.addRow(new Object[] { uri.getLastPathSegment(), Integer.valueOf(100) });
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Only query matters for a share; insert, delete and update change nothing and return null
         * or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Launches the splash with this intent and returns the screen it moves on to. */
    private static Intent nextScreen(Intent launch) throws Exception {
        // Each call builds a new SplashActivity from the given intent.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // getNextStartedActivity removes what it returns, so the first non-null intent is returned
        // once.
        return SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(splash).getNextStartedActivity();
            }
        });
    }
}
