/*
 * Static helpers that bring a test to a signed-in main screen whose enterprise data have synced,
 * and then drive its apps tab and "me" tab. home sets a TLS context, signs the administrator in
 * through SignedIn and blocks until a sync_data_finish broadcast appears; syncedHome first adds
 * the mounted storage and free space the sync needs. The tab helpers click a tab icon, drain the
 * main looper so the work the click posted runs, and then read views. until and nextStarted both
 * poll through SignedIn.waitFor. setEnterprise must run before sign-in for the login to see its
 * change.
 */
package com.obvaren.emicall.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import stubserver.EnterpriseServer;

/** Test support for the apps tab and the "me" tab screens. */
public final class AppsSupport {
    private AppsSupport() {
    }

    /** Sets a field of the seeded enterprise (1001) on the replacement server, before the login reads it. */
    public static void setEnterprise(EnterpriseServer server, String field, String value) throws Exception {
        // get(0) throws IndexOutOfBoundsException when the server stores no enterprise with eid
        // 1001.
        JsonObject ep = CrmSupport.stored(server, "enterprise", "eid", "1001").get(0);
        // Gson's addProperty replaces a property of the same name, so this can overwrite a seeded
        // value as well as add a new one.
        ep.addProperty(field, value);
    }

    /** The administrator (8001) signed in on the replacement server; the device trusts the server's certificate. */
    public static EmiSipHome home(EnterpriseServer server) throws Exception {
        // Must come before the sign-in: HttpsURLConnection takes the default socket factory when
        // each connection is created, and the setting stays for the rest of the JVM.
        trustServer();
        EmiSipHome home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // the sync after the directory download holds the data lock until done
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The broadcast list is copied into an array first, so the loop walks a fixed
                // snapshot. Any sync_data_finish sent since the application was created counts.
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
                    if ("sync_data_finish".equals(sent.getAction())) {
                        return true;
                    }
                }
                // until turns false into null, so the poll goes on.
                return false;
            }
        });
        return home;
    }

    /**
     * As home(server), on a device with its storage mounted and room left: the app syncs after the
     * directory download only then, and the sync brings the enterprise's flags (apps, call centre).
     */
    public static EmiSipHome syncedHome(EnterpriseServer server) throws Exception {
        // Storage state and StatFs figures are set before home signs in, because the app decides
        // on the sync after the directory download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available block counts are all 100000, so the disk reads as empty.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        return home(server);
    }

    /** The stand-in server's certificate is self-signed: the device trusts it. */
    public static void trustServer() throws Exception {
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
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
    }

    /** Runs the main looper for this long while background requests answer. */
    public static void idle(long millis) throws Exception {
        // Works in steps of 100 ms, so it runs ceil(millis / 100) rounds: idle(250) drains the
        // looper three times and sleeps about 300 ms, and idle(0) does nothing.
        for (long t = 0; t < millis; t += 100) {
            // Draining before each sleep lets callbacks that finished background work has posted
            // run before the next wait.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Waits until the condition holds (at most 30 s). */
    public static void until(final Callable<Boolean> condition) throws Exception {
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Maps false to null, the not-yet value every waitFor caller in this code returns,
                // and true to a non-null result.
                return condition.call() ? Boolean.TRUE : null;
            }
        });
    }

    /** Taps this row of the "me" tab and returns the screen it starts. */
    public static Intent openFromMeTab(EmiSipHome home, int row) throws Exception {
        home.findViewById(R.id.iv_tab_me).performClick();
        // Idling runs what the tab click posted, so settingFrag has a view before its row is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.settingFrag.getView().findViewById(row).performClick();
        // Polls rather than reading once, since the row may start its screen only after posted
        // work runs.
        return nextStarted(home);
    }

    /** Opens the apps tab of the main screen and returns its fragment. */
    public static AppFragment appsTab(EmiSipHome home) throws Exception {
        home.findViewById(R.id.iv_tab_application).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.applicationFrag;
    }

    /** The labels the apps grid shows, blank cells left out. */
    public static List<String> labels(AppFragment fragment) {
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gridView);
        List<String> labels = new ArrayList<String>();
        // Each cell is inflated anew with a null convertView, so labels come from the adapter's
        // data, and cells the grid has not laid out still count.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_app);
            // Cells with empty text are padding and are skipped, so the list can be shorter than
            // getCount().
            if (label.getText().length() > 0) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** Waits until the grid shows a cell with this label (the server's flags come with the sync after sign-in). */
    public static List<String> waitForLabel(final AppFragment fragment, final String label) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The labels are rebuilt on every poll, so a grid the adapter fills later is still
                // seen.
                return labels(fragment).contains(label);
            }
        });
        // Read again after the wait, so the result holds every label shown at that moment, not
        // just the one waited for.
        return labels(fragment);
    }

    /** Taps the grid cell with this label (once the grid shows it). */
    public static void tap(AppFragment fragment, String label) throws Exception {
        // Waiting first means the loop below finds the label unless the grid changes in between;
        // if it does, the AssertionError at the end fires.
        waitForLabel(fragment, label);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView text = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_app);
            // contentEquals compares directly against the CharSequence; the match is exact and
            // case-sensitive.
            if (label.contentEquals(text.getText())) {
                // The item listener receives position i, id i and a null view.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** The next activity this activity starts (waits up to 30 s). */
    public static Intent nextStarted(final Activity activity) throws Exception {
        return SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // returned only once.
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }
}
