/*
 * Robolectric tests of the main EmiSipHome screen. They check that each tab shows exactly one
 * fragment of its own type, that view and message intents land on the right tab, the Me tab's
 * entries and its quit flow, the update prompt driven by a stub server, and that a logout followed
 * by a fresh start leads to registration. Tests that need an account either sign in against a stub
 * EnterpriseServer with SignedIn.home or store one with savedAccount. Tests that replace the
 * default HTTPS socket factory put it back in finally.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.ui.messages.MessageListFragment;
import com.obvaren.emicall.ui.prefs.PrefsMainActivity;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.google.gson.JsonObject;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class EmiSipHomeTest {

    @Test
    public void tabs_showTheirFragments() {
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
        // Idles the main looper so fragment transactions posted during setup are done before the
        // first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(home, DialerFragment.class);

        clickTab(home, R.id.iv_tab_message);
        assertShown(home, MessageListFragment.class);
        clickTab(home, R.id.iv_tab_contacts);
        assertShown(home, ContactsFragment.class);
        clickTab(home, R.id.iv_tab_application);
        assertShown(home, AppFragment.class);
        clickTab(home, R.id.iv_tab_me);
        assertShown(home, SettingFragment.class);
        // The call log tab shows DialerFragment, the same fragment as the dialer start.
        clickTab(home, R.id.iv_tab_calllog);
        assertShown(home, DialerFragment.class);
    }

    @Test
    public void tappingTheShownTab_keepsItsPage() {
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
        clickTab(home, R.id.iv_tab_message);
        // Tapping the shown tab a second time must leave it showing, not hide it.
        clickTab(home, R.id.iv_tab_message);
        assertShown(home, MessageListFragment.class);
        clickTab(home, R.id.iv_tab_contacts);
        clickTab(home, R.id.iv_tab_contacts);
        assertShown(home, ContactsFragment.class);
    }

    @Test
    public void viewIntent_opensOnTheContactsTab() {
        // An intent with the boolean extra view opens straight on the contacts tab.
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent().putExtra("view", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(home, ContactsFragment.class);
    }

    @Test
    public void viewIntent_onAnotherTab_switchesToContacts() {
        ActivityController<EmiSipHome> screen = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup();
        EmiSipHome home = screen.get();
        clickTab(home, R.id.iv_tab_message);
        // newIntent reaches the running activity; the second one checks that a repeat while
        // already on contacts keeps it shown.
        screen.newIntent(new Intent().putExtra("view", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(home, ContactsFragment.class);
        screen.newIntent(new Intent().putExtra("view", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(home, ContactsFragment.class);
    }

    @Test
    public void messageIntent_whileAway_theMeTabStillOpens() {
        ActivityController<EmiSipHome> screen = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup();
        EmiSipHome home = screen.get();
        clickTab(home, R.id.iv_tab_message);
        // Stopped before the message intent arrives and restarted after it, as when the user comes
        // back from another screen.
        screen.pause().stop();
        screen.newIntent(new Intent().putExtra("sender", "8003").putExtra("message", "hi"));
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The Me tab must still switch after the message intent has been handled.
        clickTab(home, R.id.iv_tab_me);
        assertShown(home, SettingFragment.class);
    }

    @Test
    public void meTab_quit_asksThenStopsTheApp() throws Exception {
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
        clickTab(home, R.id.iv_tab_me);

        home.findViewById(R.id.quit_button).performClick();
        // The quit confirmation is recognised by its text, exitPrompt.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exitPrompt), ((TextView) ask.findViewById(R.id.txt_info)).getText().toString());
        ask.findViewById(R.id.txt_confirm).performClick();

        boolean unregistered = false;
        // Any broadcast with the unregister action anywhere in the sent list counts.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            unregistered |= "com.service.ACTION_OUTGOING_UNREGISTER".equals(sent.getAction());
        }
        assertTrue(unregistered);
        // Polls up to 30 times, 100 ms apart (about 3 s), idling the main looper each round until
        // the activity is finishing.
        for (int i = 0; i < 30 && !home.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionCheck_offersTheServersNewerVersion() throws Exception {
        EnterpriseServer server = SignedIn.startServer();
        SSLSocketFactory system = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // Reads the stub store's private settings JSON by reflection and sets its android
            // version to 2, the version the app is then offered.
            Field settings = server.store().getClass().getDeclaredField("settings");
            settings.setAccessible(true);
            ((JsonObject) settings.get(server.store())).getAsJsonObject("versions").addProperty("android", "2");
            SignedIn.trustServer();
            PreferenceStore prefs = savedAccount();
            prefs.put("real_domain", "127.0.0.1");
            prefs.put("server_https_port", "1047");

            final EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
            // Polls the activity's upDialog field until it exists and is showing.
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return home.upDialog != null && home.upDialog.isShowing() ? Boolean.TRUE : null;
                }
            });
            assertEquals(home.getString(R.string.update_Prompt),
                    ((TextView) home.upDialog.findViewById(R.id.txt_info)).getText().toString());
        } finally {
            // Restored even when the test fails, so later tests get the system socket factory
            // back.
            HttpsURLConnection.setDefaultSSLSocketFactory(system);
            server.stop();
        }
    }

    @Test
    public void meTab_showsTheUser_andOpensEachEntry() throws Exception {
        EnterpriseServer server = SignedIn.startServer();
        SSLSocketFactory system = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // Signs in as 13800000001, whose account name on the Me tab must be Li Lei.
            EmiSipHome home = SignedIn.home(server, "13800000001");
            clickTab(home, R.id.iv_tab_me);
            View me = home.settingFrag.getView();
            assertEquals("Li Lei", ((TextView) me.findViewById(R.id.account_name)).getText().toString());

            // rows and screens are paired by index: clicking each row must start the activity at
            // the same position.
            int[] rows = { R.id.account_setting, R.id.qr_code_menu, R.id.help_menu, R.id.about_menu,
                    R.id.system_setting, R.id.jifen_setting, R.id.ivr_setting };
            Class<?>[] screens = { ContactSettingActivity.class, QRCodeViewActivity.class, HelpActivity.class,
                    AboutActivity.class, PrefsMainActivity.class, JifenActivity.class, IVRRingsActivity.class };
            for (int i = 0; i < rows.length; i++) {
                me.findViewById(rows[i]).performClick();
                // getNextStartedActivity takes each started intent off the queue, so every click
                // is checked on its own.
                Intent opened = shadowOf(home).getNextStartedActivity();
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(system);
            server.stop();
        }
    }

    @Test
    public void logout_clearsTheAccount_andTheNextStartRegisters() throws Exception {
        savedAccount();
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
        clickTab(home, R.id.iv_tab_me);
        home.findViewById(R.id.system_setting).performClick();
        // Builds the settings screen from the very intent the Me tab started.
        Intent settings = shadowOf(home).getNextStartedActivity();
        PrefsMainActivity prefs = Robolectric.buildActivity(PrefsMainActivity.class, settings).setup().get();

        // Clear data asks first; the test confirms.
        prefs.findViewById(R.id.account_set_clear_data_relativelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
        final EmiCallApplication app = (EmiCallApplication) RuntimeEnvironment.getApplication();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done only when the account table is empty, WebUrlManager holds no profile and
                // the username preference is gone.
                android.database.Cursor rows = app.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
                int count = rows.getCount();
                rows.close();
                return count == 0 && WebUrlManager.getInstance().getProfile() == null
                        && new PreferenceStore(app).getString("username") == null ? Boolean.TRUE : null;
            }
        });

        // A fresh start from the launcher intent must lead to RegCodeActivity once nothing is
        // saved.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = SignedIn.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(splash).getNextStartedActivity();
            }
        });
        assertEquals(RegCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An account saved as the registration saves it, past the first run. */
    private static PreferenceStore savedAccount() {
        EmiCallApplication app = (EmiCallApplication) RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(app);
        // Marks the first run as done so start-up does not treat the app as new.
        prefs.put("namsip_first_run", false);
        prefs.put("username", "8002");
        SipProfile account = new SipProfile();
        account.username = "8002_3e9";
        account.password = "pw8002";
        account.server = "sip:127.0.0.1:5060";
        // The account is written through the content provider, then the application reloads it so
        // it sees the new row.
        app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
        app.reloadSipProfile();
        return prefs;
    }

    private static void clickTab(EmiSipHome home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(EmiSipHome home, Class<? extends Fragment> type) {
        int visible = 0;
        boolean found = false;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // getFragments may hold null entries, which are skipped.
            if (f != null && f.isAdded() && !f.isHidden()) {
                visible++;
                found |= type.isInstance(f);
            }
        }
        assertTrue(type.getSimpleName() + " shown", found);
        // Passes only if exactly one fragment is both added and not hidden, and it is of the given
        // type.
        assertTrue("only one tab shown", visible == 1);
    }
}
