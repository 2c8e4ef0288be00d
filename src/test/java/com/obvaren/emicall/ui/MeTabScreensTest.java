/*
 * Robolectric tests for the me tab's about, help, points and QR-code screens, the quit button, and
 * the tool box and shop screens, each run against a fresh in-process stub enterprise server. Most
 * tests sign in through AppsSupport, build the screen from the intent the me tab started, click
 * its views, and poll with AppsSupport.until because the screens answer asynchronously. The about
 * tests change what the stub will serve by reaching into its store by reflection, through the
 * settings object (the published Android version) and the blob map (the downloadable package). A
 * change made before a screen asks the server is what that screen sees.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The "me" tab's about, help, points and QR-code pages, and the tool box and shop pages. */
@RunWith(RobolectricTestRunner.class)
public class MeTabScreensTest {
    private EnterpriseServer server;

    @Before
    public void startServer() {
        server = EnterpriseServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the JsonObject the store's settings field holds, not a copy, so a property added to
     * it changes what the stub answers from then on.
     */
    private JsonObject serverSettings() throws Exception {
        Field settings = server.store().getClass().getDeclaredField("settings");
        // Lets Field.get read the field even when it is not public.
        settings.setAccessible(true);
        return (JsonObject) settings.get(server.store());
    }

    @Test
    public void about_showsTheVersion_offersANewerOne_whichDownloads_andTheHotline() throws Exception {
        // storage with room for the download
        EmiSipHome home = AppsSupport.syncedHome(server);
        // a newer version is published after sign-in (the main screen would offer it at its start), with its package
        serverSettings().getAsJsonObject("versions").addProperty("android", "9999");
        // The exact bytes the download must produce; they are compared byte for byte with the
        // saved file at the end.
        byte[] published = "EmiCall 9999 package".getBytes("UTF-8");
        serverBlobs().put("/d", published);
        // setup() runs the activity through create, start, post-create, resume and visible, so its
        // views and fields exist before the test reads them.
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                AppsSupport.openFromMeTab(home, R.id.about_menu)).setup().get();
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        // The version label must end in the installed package's own name and code, e.g.
        // versionName "1.0" and versionCode 5 give a label ending in "V1.0_5".
        assertTrue(about.versionText.getText().toString().endsWith("V" + info.versionName + "_" + info.versionCode));

        about.checkVersionButton.performClick();
        // The version check is asynchronous, so the test waits until the screen has both created
        // its update dialog and shown it.
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return about.updateDialog != null && about.updateDialog.isShowing();
            }
        });
        about.updateDialog.findViewById(R.id.txt_confirm).performClick();
        // Started services queue up in order; the loop skips every service that is not
        // UpdateManager and ends with null if none is left, which the assertion below reports.
        Intent update = shadowOf(about).getNextStartedService();
        while (update != null && !UpdateManager.class.getName().equals(update.getComponent().getClassName())) {
            update = shadowOf(about).getNextStartedService(); // the SIP service started at sign-in
        }
        assertNotNull(update);
        // the system runs the download service the app asked for: the file is the server's package
        final UpdateManager download = Robolectric.buildService(UpdateManager.class, update).create()
                .startCommand(0, 1).get();
        // The test treats the service stopping itself as the end of the download; the file is read
        // only after that.
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(download).isStoppedBySelf();
            }
        });
        assertArrayEquals(published, java.nio.file.Files.readAllBytes(download.apkFile.toPath()));

        about.findViewById(R.id.txt_hotline).performClick();
        assertTrue(about.hotlineDialog.isShowing());
        // The hotline number is also the assertion message, so a failure shows the offending
        // value; it must be digits only.
        assertTrue(about.hotlineNumber, about.hotlineNumber.matches("[0-9]+"));
        about.hotlineDialog.findViewById(R.id.tv_dialog_cancel).performClick();
        // Cancelling clears the screen's dialog field as well as closing the dialog, so a later
        // tap builds a new one.
        assertNull(about.hotlineDialog);
    }

    @SuppressWarnings("unchecked")
    private java.util.Map<String, byte[]> serverBlobs() throws Exception {
        Field blobs = server.store().getClass().getDeclaredField("blobs");
        blobs.setAccessible(true);
        return (java.util.Map<String, byte[]>) blobs.get(server.store());
    }

    @Test
    public void about_saysCurrent_whenTheServerHasNoNewerVersion() throws Exception {
        // Version "0" is set before sign-in, so no later answer can report a newer version.
        serverSettings().getAsJsonObject("versions").addProperty("android", "0");
        EmiSipHome home = AppsSupport.home(server);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                AppsSupport.openFromMeTab(home, R.id.about_menu)).setup().get();
        about.checkVersionButton.performClick();
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // The only visible result of an up-to-date check is this toast, so the test polls
                // the latest toast text.
                return about.getString(R.string.check_version_finish).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void about_leftWhileCheckingTheVersion_offersNoUpdateOnTheGoneScreen() throws Exception {
        EmiSipHome home = AppsSupport.home(server);
        serverSettings().getAsJsonObject("versions").addProperty("android", "9999");
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class,
                AppsSupport.openFromMeTab(home, R.id.about_menu)).setup();
        AboutActivity about = screen.get();
        about.checkVersionButton.performClick();
        // while the server is asked, back closes the wait box and the back button the screen
        about.progressDialog.onBackPressed();
        about.findViewById(R.id.txt_about_back).performClick();
        screen.pause().stop().destroy();
        // Runs the queued work, including the server's late answer, only after the screen is
        // destroyed; that answer must not show the update dialog.
        SignedIn.queuedTasksRun();
        assertFalse(about.updateDialog.isShowing());
    }

    @Test
    public void quit_afterSignIn_unregistersTheAccount() throws Exception {
        final EmiSipHome home = AppsSupport.home(server);
        final long account = EmiCallApplication.getCurrentSipProfile().id;
        // the registration screen has gone; the user stays a while on the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(home.app.isAccountActive(account));

        home.findViewById(R.id.iv_tab_me).performClick();
        // Idling lets the me tab's fragment create its view before the quit button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.settingFrag.getView().findViewById(R.id.quit_button).performClick();
        // The confirm button of the most recently shown dialog, the quit confirmation, performs
        // the quit.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return !home.app.isAccountActive(account);
            }
        });
    }

    @Test
    public void help_listsTheFaq_andOpensTheOnlinePage() throws Exception {
        EmiSipHome home = AppsSupport.home(server);
        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                AppsSupport.openFromMeTab(home, R.id.help_menu)).setup().get();
        ListView faq = (ListView) help.findViewById(R.id.faq_lv);
        // The FAQ list must have exactly one row per question in the resource array.
        assertEquals(help.getResources().getStringArray(R.array.help_faq_questions).length, faq.getAdapter().getCount());
        final android.webkit.WebView page = (android.webkit.WebView) help.findViewById(R.id.help2_webview);
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return help.mHomePageUrl.equals(shadowOf(page).getLastLoadedUrl());
            }
        });
        // The help page URL must point at the local stub, so the page is served by the test's
        // server.
        assertTrue(help.mHomePageUrl, help.mHomePageUrl.startsWith("http://127.0.0.1"));
    }

    @Test
    public void points_comeFromTheServer() throws Exception {
        final EmiSipHome home = AppsSupport.home(server);
        home.findViewById(R.id.iv_tab_me).performClick();
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // The points label is filled asynchronously after the tab opens, and the fragment
                // view may still be null.
                return home.settingFrag.getView() != null
                        && ((TextView) home.settingFrag.getView().findViewById(R.id.tv_jifen)).getText().length() > 0;
            }
        });
        String total = ((TextView) home.settingFrag.getView().findViewById(R.id.tv_jifen)).getText().toString();
        home.settingFrag.getView().findViewById(R.id.jifen_setting).performClick();
        Intent intent = AppsSupport.nextStarted(home);
        JifenActivity points = Robolectric.buildActivity(JifenActivity.class, intent).setup().get();
        assertTrue(((TextView) points.findViewById(R.id.tv_msg)).getText().toString().startsWith("消息("));
        // The points screen receives the total as the extra "total_jifen", which must match the
        // label on the tab.
        assertEquals(total, intent.getStringExtra("total_jifen"));
    }

    @Test
    public void qrCode_showsTheDownloadLink_andSharesIt() throws Exception {
        EmiSipHome home = AppsSupport.home(server);
        QRCodeViewActivity qr = Robolectric.buildActivity(QRCodeViewActivity.class,
                AppsSupport.openFromMeTab(home, R.id.qr_code_menu)).setup().get();
        String link = ((TextView) qr.findViewById(R.id.iphone_link)).getText().toString();
        assertTrue(link, link.contains("http://127.0.0.1"));

        qr.findViewById(R.id.tv_sm).performClick();
        Intent sms = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is exactly the link shown on screen.
        assertEquals(link, sms.getStringExtra("sms_body"));
        // WeChat is not on the device: sharing there does nothing and does not fail
        qr.findViewById(R.id.tv_wx).performClick();
        qr.findViewById(R.id.tv_tl).performClick();
        // Drains every activity started since the SMS; any that is not the dialer action fails
        // with the intent in the message.
        for (Intent started; (started = shadowOf(qr).getNextStartedActivity()) != null; ) {
            // the main screen may still open its dialer tab meanwhile; nothing is shared
            assertEquals(started.toString(), "com.phone.action.DIALER", started.getAction());
        }
    }

    @Test
    public void toolBox_closesOnATap_andShop_loadsWithTheServersToken() throws Exception {
        // The tool box is built with no intent and no sign-in; one tap on its layout must finish
        // it.
        ToolBoxActivity toolBox = Robolectric.buildActivity(ToolBoxActivity.class).setup().get();
        toolBox.findViewById(R.id.toolbox_layout).performClick();
        assertTrue(toolBox.isFinishing());

        AppsSupport.home(server);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        final android.webkit.WebView page = (android.webkit.WebView) shop.findViewById(R.id.shop_webview);
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        // The shop page is loaded from a URL carrying the token-login path, so the page signs in
        // with the server's token.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/App/Index/tokenLogin_ssl/"));
    }
}
