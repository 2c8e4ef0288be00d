/*
 * Drives the dialer tab of the signed-in home screen. Setup starts the server, signs in, taps the
 * dialer tab and idles the main looper, then looks up the DialerFragment. Tests enter digits with
 * onTrigger, or insert rows into the app's call-log provider and broadcast "calllogs_update". They
 * then check the digits field, the T9 search list, the call-log list and the intents started on
 * home. type waits for the background T9 search threads to end after each key, so assertions never
 * race a search in progress.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The dialer tab: typing, T9 search, dialing, and the call log under it. */
@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {
    private EnterpriseServer server;
    private EmiSipHome home;
    private DialerFragment dialer;

    @Before
    public void signIn() throws Exception {
        server = EnterpriseServer.start();
        home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        home.findViewById(R.id.iv_tab_dialer).performClick();
        // Running the main looper completes the tab switch before dialerTab looks for the
        // fragment; otherwise it can throw "no dialer tab".
        shadowOf(Looper.getMainLooper()).idle();
        dialer = dialerTab(home);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void keys_call_delete_longPressClear_andPaste() throws Exception {
        type("8004");
        home.findViewById(R.id.rl_gsm_call).performClick();
        // The call button starts the in-call action with the typed digits as "callee" and then
        // clears the field.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals("com.obvaren.emicall.phone.action.INCALL", call.getAction());
        assertEquals("8004", call.getStringExtra("callee"));
        assertEquals("", dialer.digits.getText().toString());

        type("8004");
        assertEquals("8004", dialer.digits.getText().toString());
        // A click on delete removes the last digit, turning 8004 into 800. A long click empties
        // the field.
        dialer.deleteNum.performClick();
        assertEquals("800", dialer.digits.getText().toString());
        dialer.deleteNum.performLongClick();
        assertEquals("", dialer.digits.getText().toString());

        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pasting through the digits' long-press popup keeps only the digits after the country
        // code. "+86 138-0000 0001" becomes "13800000001".
        clipboard.setText("+86 138-0000 0001");
        dialer.digits.performLongClick();
        assertTrue(dialer.popup.isShowing());
        dialer.popup.getContentView().performClick();
        assertEquals("13800000001", dialer.digits.getText().toString());
    }

    @Test
    public void t9Search_listsTheMatchingContact() throws Exception {
        // the directory is loaded (the app's own broadcast): the dialer takes its contacts for the search
        home.sendBroadcast(new Intent("load_webcontact"));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<ContactItem> all = dialer.allContacts;
                // Iterates over a copy and treats a null list as empty, since the list is polled
                // while the directory load may still be filling it.
                for (ContactItem item : all == null ? new ArrayList<ContactItem>() : new ArrayList<ContactItem>(all)) {
                    if (item != null && "Zhang Wei".equals(item.displayname)) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }
        });
        type("8004");
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Also iterates over a copy of searchList, which the search threads fill.
                for (ContactItem item : new ArrayList<ContactItem>(dialer.searchList)) {
                    if ("Zhang Wei".equals(item.displayname)) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }
        });
        assertEquals(android.view.View.VISIBLE, dialer.lvSearchList.getVisibility());
    }

    @Test
    public void callLog_listsCalls_tapRedials_longPressAddsToContactsOrDeletes() throws Exception {
        logCall("8004", "8004", System.currentTimeMillis());

        // Clicks row 0 with a null view. A tap on a log entry redials its number through the
        // in-call action.
        dialer.lvCalllog.performItemClick(null, 0, 0);
        Intent redial = shadowOf(home).getNextStartedActivity();
        assertEquals("com.obvaren.emicall.phone.action.INCALL", redial.getAction());
        assertEquals("8004", redial.getStringExtra("callee"));

        // The long-click listener is called directly. Its chooser dialog offers add-to-contacts,
        // and that opens ACTION_INSERT with the number as the PHONE extra.
        dialer.lvCalllog.getOnItemLongClickListener().onItemLongClick(dialer.lvCalllog, null, 0, 0);
        dialer.mChooseDialog.findViewById(R.id.btn_add_contact).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("8004", add.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

        dialer.lvCalllog.getOnItemLongClickListener().onItemLongClick(dialer.lvCalllog, null, 0, 0);
        // Delete asks for a second confirmation in dialer.dialog. Only after txt_confirm are the
        // in-memory list and the provider rows for 8004 gone.
        dialer.mChooseDialog.findViewById(R.id.btn_delete_log).performClick();
        dialer.dialog.findViewById(R.id.txt_confirm).performClick();
        assertEquals(0, dialer.callLoglist.size());
        Cursor left = home.getContentResolver().query(CallLogContract.CONTENT_URI, null, "number = ?",
                new String[] { "8004" }, null);
        assertNotNull(left);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void callLogInfo_showsTheHistoryWithOneNumber_andCallsIt() throws Exception {
        // Two outgoing calls to 8004 one minute apart (i * 60000 ms), so the info screen groups
        // them under the same day.
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put("number", "8004");
            row.put("participants", "8004");
            row.put("date", System.currentTimeMillis() - i * 60000L);
            row.put("type", 2);
            row.put("duration", "7");
            home.getContentResolver().insert(CallLogContract.CONTENT_URI, row);
        }
        home.sendBroadcast(new Intent("calllogs_update"));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits only until the list is non-empty, since both rows share one number.
                return dialer.callLoglist.size() > 0 ? Boolean.TRUE : null;
            }
        });
        // The row view comes straight from the adapter rather than the laid-out list, and its
        // call_info button opens CallLogInfoActivity.
        android.view.View row = dialer.callLogAdapter.getView(0, null, dialer.lvCalllog);
        row.findViewById(R.id.call_info).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CallLogInfoActivity info = org.robolectric.Robolectric.buildActivity(CallLogInfoActivity.class, open).setup().get();
        assertEquals(3, info.callLogRows.size()); // the day, then its two calls
        info.findViewById(R.id.iv_ex_call).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals("com.obvaren.emicall.phone.action.INCALL", call.getAction());
        assertEquals("8004", call.getStringExtra("callee"));
    }

    @Test
    public void callLog_redialOfAGroupCallInSzdj_dialsEachOutsideNumberAsLogged() throws Exception {
        // The "Szdj" province setting is stored before the call is logged and redialed. The logged
        // participants are two outside numbers joined by a comma.
        new com.obvaren.emicall.utils.PreferenceStore(home).put("province", "Szdj");
        logCall("8001", "13912345678,13987654321", System.currentTimeMillis());

        dialer.lvCalllog.performItemClick(null, 0, 0);
        Cursor logged = home.getContentResolver().query(CallLogContract.CONTENT_URI, null, "participants = ?",
                new String[] { "13912345678,13987654321" }, null);
        assertNotNull(logged);
        assertEquals(2, logged.getCount()); // the seeded call and the redial, numbers unchanged
        logged.close();
    }

    @Test
    public void callLog_aCallOfYesterday_isLabelledYesterday() throws Exception {
        // The default time zone is process-wide, so the saved zone is restored in finally even
        // when an assertion fails.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // UTC+12: a local day runs from noon to noon UTC; the call is at 01:00 or 23:00 of yesterday,
        // whichever lies on another UTC day than one day before now
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(43200000, "UTC+12"));
        try {
            long now = System.currentTimeMillis();
            // Milliseconds since local midnight. For example, 15:00 UTC is 03:00 local, giving 3
            // h.
            long timeOfDay = (now + 43200000L) % 86400000L;
            // Goes back to yesterday's local midnight and adds 1 h or 23 h. With now at 15:00 UTC
            // (timeOfDay 3 h), 23 h is added, giving 11:00 UTC the same day, whereas now minus a
            // day is 15:00 UTC of the previous day. With now at 06:00 UTC (18 h), 1 h is added,
            // giving 13:00 UTC two days earlier, against 06:00 UTC one day earlier.
            long callTime = now - timeOfDay - 86400000L + (timeOfDay >= 43200000L ? 3600000L : 82800000L);
            // Created after the zone change, so years are compared in UTC+12 as the app sees them.
            java.text.SimpleDateFormat year = new java.text.SimpleDateFormat("yyyy");
            // on 1 January yesterday lies in another year, which shows the full date
            String expected = year.format(new java.util.Date(callTime)).equals(year.format(new java.util.Date(now)))
                    ? home.getString(R.string.yesterday) : new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(callTime));
            logCall("8004", "8004", callTime);
            // Row 0 is the only logged call, so its call_day label is the one compared.
            android.view.View view = dialer.callLogAdapter.getView(0, null, dialer.lvCalllog);
            assertEquals(expected, ((android.widget.TextView) view.findViewById(R.id.call_day)).getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Stores an outgoing call of 5 s and waits for the dialer's log to list it alone. */
    private void logCall(String number, String participants, long date) throws Exception {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("participants", participants);
        row.put("date", date);
        row.put("type", 2);
        row.put("duration", "5");
        home.getContentResolver().insert(CallLogContract.CONTENT_URI, row);
        // The broadcast makes the dialer reload its log. Waiting for exactly one row means callers
        // must start from an empty log.
        home.sendBroadcast(new Intent("calllogs_update"));
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialer.callLoglist.size() == 1 ? Boolean.TRUE : null;
            }
        });
    }

    /** Presses the keys as a user does: each key's contact search has ended before the next key. */
    private void type(String number) throws Exception {
        for (char c : number.toCharArray()) {
            // Only digits are supported. KEYCODE_0 plus the digit gives that digit's key code, so
            // '8' maps to KEYCODE_8.
            dialer.onTrigger(KeyEvent.KEYCODE_0 + (c - '0'), c - '0');
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Scans every live thread for the two T9 search thread classes. A key is done
                    // only when none of them is still running.
                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        if ((t instanceof T9SearchTextThread || t instanceof T9SearchThread) && t.isAlive()) {
                            return null;
                        }
                    }
                    return Boolean.TRUE;
                }
            });
        }
        // Runs the main looper so results the searches posted to it are applied before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first DialerFragment among home's support fragments, or fails the test with an
     * AssertionError if the tab holds none.
     */
    static DialerFragment dialerTab(EmiSipHome home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) {
                return (DialerFragment) f;
            }
        }
        throw new AssertionError("no dialer tab");
    }
}
