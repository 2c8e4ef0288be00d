/*
 * Exercises the customer-event screens against a stub enterprise server that each test starts and
 * stops. Each test signs in, then polls the app's content provider until the row for customer 1
 * exists. It then drives AddNewRecordActivity, CustomerCircleDetailsActivity and
 * RecordDetailsActivity through their views. Results are checked in the server's stored rows, in
 * the scheduled alarm and notification manager, and in the intents the screens start. Every
 * SignedIn.waitFor callable here returns TRUE when its condition holds and null otherwise, so null
 * means "not yet" to the polling loop.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.service.receiver.CustomerEventAlarmReceiver;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Customer events: the timeline, memos with a reminder, open, share, edit and delete, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEventsTest {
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
     * Builds the launch intent the customer screens read: the customer id under "cid" and its
     * display name under "cm_name". memo_editedThenDeleted adds event extras to this same intent
     * to open RecordDetailsActivity.
     */
    private static Intent customer(int cid, String name) {
        Intent intent = new Intent();
        intent.putExtra("cid", cid);
        intent.putExtra("cm_name", name);
        return intent;
    }

    /** Signs in as Li Lei and waits until the app holds Acme Trading (cid 1) and its events. */
    private void signInWithAcme() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Looks the customer up by cid 1 in the app's local provider, not on the server,
                // so the wait ends only once the sign-in sync has stored it locally.
                Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ApiUris.CUSTOMER_URI, null,
                        "cid=?", new String[]{"1"}, null);
                // The cursor is closed in finally, so a poll that throws in moveToFirst still
                // releases it before the next poll.
                try {
                    // Returns null rather than FALSE while the row is absent, which keeps waitFor
                    // polling.
                    return c != null && c.moveToFirst() ? Boolean.TRUE : null;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /** Writes a memo through AddNewRecordActivity and returns it once the server holds it. */
    private AddNewRecordActivity addMemo(String title, String content, boolean reminder) throws Exception {
        final AddNewRecordActivity add = Robolectric.buildActivity(AddNewRecordActivity.class, customer(1, "Acme Trading"))
                .setup().get();
        add.titleInput.setText(title);
        add.contentInput.setText(content);
        if (reminder) {
            // The clock button opens a dialog, and its positive button sets hasAlarm. Asserting it
            // before the save makes a failed reminder show up here, not later at the alarm check.
            add.findViewById(R.id.btn_add_new_record_clock).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_positive).performClick();
            assertTrue(add.hasAlarm);
        }
        add.findViewById(R.id.tv_add_new_record_save).performClick();
        // The save is treated as done only once the activity is finishing. Callers read the stored
        // row from the server right after this returns.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing() ? Boolean.TRUE : null;
            }
        });
        return add;
    }

    @Test
    public void memo_titleAndContentAreCut() {
        AddNewRecordActivity add = Robolectric.buildActivity(AddNewRecordActivity.class, customer(1, "Acme Trading"))
                .setup().get();
        // The 25 typed characters are cut to 20, and the cut also raises the
        // max_record_title_length toast.
        add.titleInput.setText("1234567890123456789012345");
        assertEquals(20, add.titleInput.getText().length());
        assertEquals(add.getString(R.string.max_record_title_length), ShadowToast.getTextOfLatestToast());
        StringBuilder content = new StringBuilder();
        // 90 characters go in and 85 remain. Unlike the title, no toast is checked for the
        // content.
        for (int i = 0; i < 90; i++) {
            content.append('x');
        }
        add.contentInput.setText(content);
        assertEquals(85, add.contentInput.getText().length());
    }

    @Test
    public void member_seesCustomerTimeline() throws Exception {
        signInWithAcme();
        CustomerCircleDetailsActivity details = Robolectric.buildActivity(CustomerCircleDetailsActivity.class,
                customer(1, "Acme Trading")).setup().get();
        final ListView timeline = (ListView) details.findViewById(R.id.slv_customer_circle_details);
        // the seeded memo and call of Acme Trading
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CrmSupport.rows(timeline) == 2 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void memoWithReminder_savedAndAlarmNotifies() throws Exception {
        signInWithAcme();
        addMemo("Visit", "Bring the samples", true);
        // storedField finds the server's event row whose e_name is "Visit" and returns its
        // e_detail column.
        assertEquals("Bring the samples", CrmSupport.storedField(server, "event", "e_name", "Visit", "e_detail"));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The memo's reminder must have scheduled an alarm. Its PendingIntent's saved intent is
        // the one the system would deliver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CustomerEventAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Visit", fired.getStringExtra("e_name"));

        // the app runs at its declared target (19, AndroidManifest.xml), where the notification gets its view
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 19;
        // Calling onReceive with the alarm's own intent plays the alarm firing. The receiver must
        // then post exactly one notification.
        new CustomerEventAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void memo_opensFromTimeline_andIsShared() throws Exception {
        signInWithAcme();
        addMemo("Visit", "Bring the samples", false);
        CustomerCircleDetailsActivity details = Robolectric.buildActivity(CustomerCircleDetailsActivity.class,
                customer(1, "Acme Trading")).setup().get();
        final ListView timeline = (ListView) details.findViewById(R.id.slv_customer_circle_details);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows means the two seeded events plus the memo just added. The click below
                // depends on that memo being row 0.
                return CrmSupport.rows(timeline) == 3 ? Boolean.TRUE : null;
            }
        });
        // newest first: the memo just written
        timeline.performItemClick(timeline.getAdapter().getView(0, null, timeline), 0, timeline.getAdapter().getItemId(0));
        // The item click does not open the record directly. It starts an activity, and the intent
        // is read back and checked here.
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(RecordDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Bring the samples", open.getStringExtra("e_detail"));

        // The details screen is launched with the exact intent the timeline built, so it shows
        // what the timeline passed in its extras.
        RecordDetailsActivity record = Robolectric.buildActivity(RecordDetailsActivity.class, open).setup().get();
        assertEquals("Visit", record.titleEdit.getText().toString());
        record.findViewById(R.id.btn_record_details_share).performClick();
        // Sharing starts ChooseContactsActivity with the memo's content inside the "share_text"
        // extra.
        Intent share = shadowOf(record).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("share_text").contains("Bring the samples"));
    }

    @Test
    public void memo_editedThenDeleted() throws Exception {
        signInWithAcme();
        addMemo("Visit", "Bring the samples", false);
        // The server's id for the new memo, read as a string. The parseInt below requires it to be
        // numeric.
        String id = CrmSupport.storedField(server, "event", "e_name", "Visit", "id");
        // Built by hand with the extras the details screen reads (id, e_name, e_detail) instead of
        // going through the timeline.
        Intent open = customer(1, "Acme Trading");
        open.putExtra("id", Integer.parseInt(id));
        open.putExtra("e_name", "Visit");
        open.putExtra("e_detail", "Bring the samples");

        final RecordDetailsActivity edit = Robolectric.buildActivity(RecordDetailsActivity.class, open).setup().get();
        // The edit button switches the screen to its editable form before contentEdit is changed
        // and saved.
        edit.findViewById(R.id.btn_edit_record_details).performClick();
        edit.contentEdit.setText("Bring the samples and the price list");
        edit.findViewById(R.id.tv_edit_record_details_save).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing() ? Boolean.TRUE : null;
            }
        });
        // The row is looked up by id this time, because its e_detail has changed and the memo is
        // no longer the one first stored.
        assertEquals("Bring the samples and the price list", CrmSupport.storedField(server, "event", "id", id, "e_detail"));

        // A fresh screen from the same intent, which still carries the old detail. Deleting
        // depends only on the id extra being right.
        final RecordDetailsActivity delete = Robolectric.buildActivity(RecordDetailsActivity.class, open).setup().get();
        delete.findViewById(R.id.btn_record_details_delete).performClick();
        // The delete button only opens alertDialog; the row is removed after txt_confirm is
        // clicked.
        delete.alertDialog.findViewById(R.id.txt_confirm).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return delete.isFinishing() ? Boolean.TRUE : null;
            }
        });
        // stored returns the matching rows, so an empty list means the server no longer holds this
        // id.
        assertTrue(CrmSupport.stored(server, "event", "id", id).isEmpty());
    }
}
