/*
 * Robolectric tests that drive the field check-in screen against a stub enterprise server, which
 * is started before each test and stopped after it. Each test signs in, usually places the phone
 * at AT_HEAD_OFFICE and opens OutsideCheckInActivity, then acts on its views. Screens it starts,
 * such as the customer picker, the camera, the place list, the record list and the detail, are
 * followed by taking the next started intent and either building that activity from it or sending
 * a result back with receiveResult. Work that finishes asynchronously is awaited by polling
 * through SignedIn.waitFor. Stored results are read back from the server's "checkin" table.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.ContactSettingActivityTest;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.attendanceCard.CheckInSupport;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.EnterpriseServer;

/** Field check-in (apps tab → check-in): check in at a place, pick places, read records. */
@RunWith(RobolectricTestRunner.class)
public class OutsideCheckInTest {
    /**
     * 11 m from the seeded company place "Head office" (stubs/server/seed.json); whole microdegrees, as the
     * screen keeps the fix as int microdegrees.
     */
    private static final String AT_HEAD_OFFICE = "32.060400,118.796900";

    /**
     * Set in startServer before each test, so every test begins with its own server and its own
     * stored rows.
     */
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the server's "checkin" rows whose "uid" equals the given value; the tests read the
     * signed-in member's rows as uid "2".
     */
    private List<JsonObject> checkIns(String uid) throws Exception {
        return CheckInSupport.rows(server, "checkin", "uid", uid);
    }

    /**
     * Builds the screen through setup, which runs create, start and resume. It then polls until
     * the activity's address field holds the fix that phoneAt set and checks that the location
     * text shows that same string. Every waitFor condition in this file returns TRUE once its
     * state is reached and null, never FALSE, until then.
     */
    private static OutsideCheckInActivity openCheckIn() throws Exception {
        final OutsideCheckInActivity checkIn = Robolectric.buildActivity(OutsideCheckInActivity.class).setup().get();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AT_HEAD_OFFICE.equals(checkIn.address) ? Boolean.TRUE : null;
            }
        });
        assertEquals(AT_HEAD_OFFICE, ((TextView) checkIn.findViewById(R.id.tv_outside_check_in_location)).getText().toString());
        return checkIn;
    }

    @Test
    public void checkIn_withRemarkAndCustomer_isStored_andCounted() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        CheckInSupport.phoneAt(AT_HEAD_OFFICE);
        final OutsideCheckInActivity checkIn = openCheckIn();

        // The click starts the customer picker. Instead of running the picker, the test sends back
        // the result it would give: cid 1 with the name shown on the screen.
        checkIn.findViewById(R.id.rl_associate_customer).performClick();
        shadowOf(checkIn).receiveResult(shadowOf(checkIn).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cid", 1).putExtra("customerName", "Acme Trading"));
        assertEquals("Acme Trading", checkIn.customerNameView.getText().toString());
        ((EditText) checkIn.findViewById(R.id.editText)).setText("Delivered the price list");
        checkIn.findViewById(R.id.btn_outside_check_in_check).performClick();

        // The test waits for the count view first, so the row it reads next was written by this
        // click.
        waitForCount(checkIn, "1");
        List<JsonObject> stored = checkIns("2");
        assertEquals(1, stored.size());
        assertEquals("Delivered the price list", stored.get(0).get("info").getAsString());
        // The location is stored as the same "lat,lon" string that the screen shows.
        assertEquals(AT_HEAD_OFFICE, stored.get(0).get("s_location").getAsString());
        assertEquals("1", stored.get(0).get("cid").getAsString());
        assertEquals("0", stored.get(0).get("s_status").getAsString());
        // After a successful check-in the remark field is cleared.
        assertEquals("", checkIn.remarkEditText.getText().toString());
    }

    @Test
    public void checkIn_withCameraPhotoAndCustomer_sendsThem_andTheNextCheckInNeither() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        CheckInSupport.phoneAt(AT_HEAD_OFFICE);
        CheckInSupport.fileServerGiven();
        final OutsideCheckInActivity checkIn = openCheckIn();
        // Registers ContactSettingActivityTest.MediaScanner under MediaStore.AUTHORITY, so that
        // media store calls made by the screen resolve in Robolectric.
        Robolectric.setupContentProvider(ContactSettingActivityTest.MediaScanner.class, MediaStore.AUTHORITY);

        checkIn.findViewById(R.id.ib_outside_check_choose_img).performClick();
        Intent camera = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chooses the output Uri itself. The test writes a 64x48 JPEG to that path, as
        // a camera app would, and then returns RESULT_OK with null data, so the screen must read
        // the photo from its own Uri and not from the result intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(checkIn).receiveResult(camera, Activity.RESULT_OK, null);
        checkIn.findViewById(R.id.rl_associate_customer).performClick();
        shadowOf(checkIn).receiveResult(shadowOf(checkIn).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cid", 1).putExtra("customerName", "Acme Trading"));
        checkIn.findViewById(R.id.btn_outside_check_in_check).performClick();
        waitForCount(checkIn, "1");
        String link = checkIns("2").get(0).get("photo_link").getAsString();
        // The stored link must contain the name of the file the camera wrote. The link is passed
        // as the failure message so that a mismatch shows it.
        assertTrue(link, link.contains(new File(output.getPath()).getName()));
        assertEquals("1", checkIns("2").get(0).get("cid").getAsString());

        // No new photo or customer is chosen before this second click, so empty photo_link and cid
        // in the second row mean both were reset after the first check-in.
        checkIn.findViewById(R.id.btn_outside_check_in_check).performClick();
        waitForCount(checkIn, "2");
        assertEquals("", checkIns("2").get(1).get("photo_link").getAsString());
        assertEquals("", checkIns("2").get(1).get("cid").getAsString());
    }

    /**
     * Polls until the count view shows the given text; the count is a string because it is
     * compared with the displayed text.
     */
    private static void waitForCount(final OutsideCheckInActivity checkIn, final String count) throws Exception {
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count.equals(checkIn.countView.getText().toString()) ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void remark_isLimitedTo100Characters() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        OutsideCheckInActivity checkIn = Robolectric.buildActivity(OutsideCheckInActivity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            text.append('x');
        }
        // Setting 120 characters leaves 100 in the field and shows the info_warning toast.
        checkIn.remarkEditText.setText(text);
        assertEquals(100, checkIn.remarkEditText.getText().length());
        assertEquals(checkIn.getString(R.string.info_warning), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void place_pickedFromTheNearbyList() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        CheckInSupport.phoneAt(AT_HEAD_OFFICE);
        OutsideCheckInActivity checkIn = openCheckIn();

        checkIn.findViewById(R.id.rl_outside_check_to_location).performClick();
        Intent pick = shadowOf(checkIn).getNextStartedActivity();
        final OutsideLocationActivity places = Robolectric.buildActivity(OutsideLocationActivity.class, pick).setup().get();
        final ListView list = (ListView) places.findViewById(R.id.lv_outside_check_location);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test expects exactly two places near the fix before it clicks.
                return list.getAdapter().getCount() == 2 ? Boolean.TRUE : null;
            }
        });
        shadowOf(list).performItemClick(1);
        places.findViewById(R.id.btn_outside_check_location_confirm).performClick();

        // The list screen answers with result code 1, not RESULT_OK, and the same code is passed
        // back to the check-in screen.
        assertEquals(1, shadowOf(places).getResultCode());
        shadowOf(checkIn).receiveResult(pick, 1, shadowOf(places).getResultIntent());
        assertEquals(AT_HEAD_OFFICE, ((TextView) checkIn.findViewById(R.id.tv_outside_check_in_location)).getText().toString());
        // "32.060400" is 32060400 whole microdegrees, which reads back as exactly 32.0604. The
        // tolerance of 1e-6 is one microdegree.
        assertEquals(32.0604, checkIn.latitude, 1e-6);
    }

    @Test
    public void myRecords_listed_andOpenedInDetail() throws Exception {
        SignedIn.home(server, CheckInSupport.MEMBER_MOBILE);
        CheckInSupport.phoneAt(AT_HEAD_OFFICE);
        OutsideCheckInActivity checkIn = openCheckIn();
        ((EditText) checkIn.findViewById(R.id.editText)).setText("Met Mr. Zhao");
        checkIn.findViewById(R.id.btn_outside_check_in_check).performClick();
        // Waits on the server row rather than on the count view, because the record list is loaded
        // from the server.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return checkIns("2").size() == 1 ? Boolean.TRUE : null;
            }
        });

        checkIn.findViewById(R.id.btn_outside_check_query).performClick();
        OutsideCheckInQueryActivity query = Robolectric.buildActivity(OutsideCheckInQueryActivity.class,
                shadowOf(checkIn).getNextStartedActivity()).setup().get();
        // For a member the query button, which picks another person, is hidden; the admin test
        // below does click it.
        assertEquals(View.GONE, query.findViewById(R.id.btn_check_in_query_query).getVisibility());
        ListView list = waitForRecords(query);

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(query).getNextStartedActivity();
        OutsideCheckInDetailActivity detail = Robolectric.buildActivity(OutsideCheckInDetailActivity.class, open).setup().get();
        assertEquals("Met Mr. Zhao", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(AT_HEAD_OFFICE, ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());

        detail.findViewById(R.id.rl_address).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(OutsideLocationActivity.class.getName(), map.getComponent().getClassName());
        // The detail hands OutsideLocationActivity "model" 1 and the latitude parsed back from the
        // stored "lat,lon" text.
        assertEquals(1, map.getIntExtra("model", 0));
        assertEquals(32.0604, map.getDoubleExtra("SEND_LATITUDE", 0), 1e-6);
    }

    @Test
    public void admin_seesHisMonthCount_andQueriesAnotherMembersRecords() throws Exception {
        storeCheckIn("2", "Visited Bright Foods");
        storeCheckIn("1", "Visited the bank");
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        final OutsideCheckInActivity checkIn = Robolectric.buildActivity(OutsideCheckInActivity.class).setup().get();
        // this month's count comes from the server (his check-in made on another phone)
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(checkIn.countView.getText().toString()) ? Boolean.TRUE : null;
            }
        });
        checkIn.findViewById(R.id.btn_outside_check_query).performClick();
        OutsideCheckInQueryActivity own = Robolectric.buildActivity(OutsideCheckInQueryActivity.class,
                shadowOf(checkIn).getNextStartedActivity()).setup().get();

        // The query button starts a contact picker. The test returns a list holding one
        // ContactItem under "sender", and the screen then starts a second query screen for that
        // account.
        own.findViewById(R.id.btn_check_in_query_query).performClick();
        ArrayList<ContactItem> chosen = new ArrayList<ContactItem>();
        chosen.add(WebContactInfo.getInstance().getContactByAccount("8002"));
        shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("sender", chosen));
        Intent other = shadowOf(own).getNextStartedActivity();
        assertEquals("8002", other.getStringExtra("account_to_query"));

        OutsideCheckInQueryActivity query = Robolectric.buildActivity(OutsideCheckInQueryActivity.class, other).setup().get();
        ListView list = waitForRecords(query);
        // The first record of account 8002 is the row stored for uid "2".
        assertEquals("Visited Bright Foods", ((com.obvaren.emicall.models.DayAndTime) list.getAdapter().getItem(0)).getRemark());
    }

    /**
     * Polls until the record list has at least one row and returns the list, so callers can click
     * or read its items.
     */
    private static ListView waitForRecords(OutsideCheckInQueryActivity query) throws Exception {
        final ListView list = (ListView) query.findViewById(R.id.lv_check_in_query_listview);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0 ? Boolean.TRUE : null;
            }
        });
        return list;
    }

    /** A check-in of this member already on the server (made on his own phone). */
    private void storeCheckIn(String uid, String remark) throws Exception {
        // Time in whole seconds; "_t" keeps these seconds, and "s_time" is the same instant
        // formatted in the JVM's default time zone.
        long now = System.currentTimeMillis() / 1000L;
        JsonObject c = new JsonObject();
        c.addProperty("eid", "1001");
        c.addProperty("uid", uid);
        c.addProperty("s_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now * 1000L)));
        c.addProperty("_t", now);
        c.addProperty("s_type", "0");
        c.addProperty("s_location", "20 Harbour Road");
        c.addProperty("longtitude", "118.78");
        c.addProperty("latitude", "32.05");
        c.addProperty("s_status", "1");
        c.addProperty("info", remark);
        c.addProperty("photo_link", "");
        c.addProperty("cid", "");
        // The store is only reachable as Object. getDeclaredMethod finds insert(String,
        // JsonObject) even when it is not public, and setAccessible lets invoke call it.
        Object store = server.store();
        Method insert = store.getClass().getDeclaredMethod("insert", String.class, JsonObject.class);
        insert.setAccessible(true);
        insert.invoke(store, "checkin", c);
    }
}
