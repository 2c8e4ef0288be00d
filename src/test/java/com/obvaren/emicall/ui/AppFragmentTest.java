/*
 * Checks the apps tab of the home screen against a stub enterprise server started fresh for each
 * test. The allow_callcenter value set on the server decides which cells the grid shows. With "3"
 * the ring and customer-circle cells appear; with "4" telemarketing takes their place. Each cell
 * is tapped by its label, and the next activity the home screen started is compared by class name
 * and extras. The banner test follows the ad intent into its detail screen and walks its four
 * pages.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.ui.adapters.PageAdapter;
import com.obvaren.emicall.ui.attendanceCard.AttendanceCardCheckActivity;
import com.obvaren.emicall.ui.outsideCheckIn.OutsideCheckInActivity;
import com.obvaren.emicall.ui.teleMarketHelper.TeleMarketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.EnterpriseServer;

/** The apps tab: the grid follows the account's server flags, each cell opens its screen, the banner opens the ads. */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {
    /**
     * Started before and stopped after each test, so no server state carries over.
     */
    private EnterpriseServer server;

    @Before
    public void startServer() {
        server = EnterpriseServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void grid_showsTheAppsTheEnterpriseAllows_andOpensThem() throws Exception {
        // The flag must be set before the home screen syncs, since the grid is built from the
        // synced record.
        AppsSupport.setEnterprise(server, "allow_callcenter", "3");
        EmiSipHome home = AppsSupport.syncedHome(server);
        AppFragment apps = AppsSupport.appsTab(home);

        // Waits on the ring-setting label, which only this flag value shows, before checking the
        // other labels.
        List<String> labels = AppsSupport.waitForLabel(apps, home.getString(R.string.ring_enterprise_setting));
        assertTrue(labels.toString(), labels.contains(home.getString(R.string.tab_meeting)));
        assertTrue(labels.contains(home.getString(R.string.video_meeting)));
        assertTrue(labels.contains(home.getString(R.string.checkin_menu)));
        assertTrue(labels.contains(home.getString(R.string.ring_enterprise_setting)));
        assertTrue(labels.contains(home.getString(R.string.customer_circle)));
        assertFalse(labels.contains(home.getString(R.string.tele_market_activity_title)));

        AppsSupport.tap(apps, home.getString(R.string.tab_meeting));
        // Started intents are taken in order, so each tap is matched with the intent it produced.
        Intent meeting = AppsSupport.nextStarted(home);
        assertEquals(ConferenceListActivity.class.getName(), meeting.getComponent().getClassName());
        // Both meeting cells open ConferenceListActivity; the display_tag extra picks the list,
        // the same extra meetingList in ConferenceListActivityTest passes.
        assertEquals("phone_meeting", meeting.getStringExtra("display_tag"));

        // the ring cell asks the server for the call-centre tree and opens the greeting screen with it
        AppsSupport.tap(apps, home.getString(R.string.ring_enterprise_setting));
        Intent rings = AppsSupport.nextStarted(home);
        assertEquals(EnterpriseRingsActivity.class.getName(), rings.getComponent().getClassName());
        // The ring cell passes the server's answer as a serialized EnterpriseRings, and its
        // applyTime must read "0".
        EnterpriseRings info = (EnterpriseRings) rings.getSerializableExtra("rings_info");
        assertNotNull(info);
        assertEquals("0", info.applyTime);

        // the other cells open their screens
        assertOpens(home, apps, R.string.video_meeting, ConferenceListActivity.class);
        assertOpens(home, apps, R.string.checkin_menu, OutsideCheckInActivity.class);
        assertOpens(home, apps, R.string.attendance_card, AttendanceCardCheckActivity.class);
        assertOpens(home, apps, R.string.customer_circle, CustomerCircleActivity.class);
    }

    /**
     * Taps the cell with the given label and checks that the next started activity is the given
     * screen.
     */
    private static void assertOpens(EmiSipHome home, AppFragment apps, int label, Class<?> screen) throws Exception {
        AppsSupport.tap(apps, home.getString(label));
        assertEquals(screen.getName(), AppsSupport.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void telemarketEnterprise_showsTelemarketInsteadOfCrm() throws Exception {
        AppsSupport.setEnterprise(server, "allow_callcenter", "4");
        EmiSipHome home = AppsSupport.syncedHome(server);
        AppFragment apps = AppsSupport.appsTab(home);
        // Waits on the telemarketing label, which only flag "4" brings.
        List<String> labels = AppsSupport.waitForLabel(apps, home.getString(R.string.tele_market_activity_title));
        assertTrue(labels.toString(), labels.contains(home.getString(R.string.tele_market_activity_title)));
        assertFalse(labels.contains(home.getString(R.string.customer_circle)));
        assertFalse(labels.contains(home.getString(R.string.ring_enterprise_setting)));
        assertOpens(home, apps, R.string.tele_market_activity_title, TeleMarketActivity.class);
    }

    @Test
    public void banner_opensTheFourAdPages() throws Exception {
        EmiSipHome home = AppsSupport.syncedHome(server);
        AppFragment apps = AppsSupport.appsTab(home);
        View banner = apps.getView().findViewById(R.id.app_ad);
        // The banner must have a background and a laid-out height, or the click would not stand
        // for a visible banner.
        assertTrue(banner.getBackground() != null && banner.getHeight() > 0);
        banner.performClick();
        Intent ad = AppsSupport.nextStarted(home);
        assertEquals(AdDetailActivity.class.getName(), ad.getComponent().getClassName());

        // The ad screen is built from the captured intent, so it runs with exactly the extras the
        // banner sent.
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, ad).setup().get();
        VerticalViewPager pager = (VerticalViewPager) detail.findViewById(R.id.vertical_vp);
        PageAdapter pages = pager.getAdapter();
        assertEquals(4, pages.getCount());
        // each page shows its own placeholder colour over the whole pager
        Set<Integer> colours = new HashSet<Integer>();
        // Each page is selected in turn and the looper drained so the pager lays it out before its
        // children are measured.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            assertEquals(page, pager.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idle();
            // All children the pager holds, neighbours included, must be as tall as the pager.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View shown = pager.getChildAt(i);
                assertTrue(shown.getHeight() > 0 && shown.getHeight() == pager.getHeight());
                colours.add(((GradientDrawable) shown.getBackground()).getColor().getDefaultColor());
            }
        }
        // Four distinct colours over the four pages means no two pages share a placeholder.
        assertEquals(4, colours.size());
        // the back button shows its placeholder with a word on it
        ImageView back = (ImageView) detail.findViewById(R.id.btn_ad_back);
        assertTrue(back.getDrawable() != null && back.getWidth() > 0);
        // The word is the second child of the back button's parent.
        assertEquals("返回", ((TextView) ((ViewGroup) back.getParent()).getChildAt(1)).getText().toString());
        back.performClick();
        assertTrue(detail.isFinishing());
    }
}
