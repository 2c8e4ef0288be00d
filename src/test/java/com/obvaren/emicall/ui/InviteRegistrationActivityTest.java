/*
 * Runs the administrator's invite flow end to end. The test contacts provider PhoneBook supplies
 * one phone-book entry, the app signs in against the test server, and the test waits for the local
 * contact store to fill. The invite screen then collects that contact and a typed one. The
 * department is chosen by building the group-tree screen from the intent the invite screen started
 * and handing its result back. After submit, the members stored on the server are read back, and a
 * later directory sync must list both names.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.ui.adapters.TreeViewAdapter;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The administrator invites a phone contact and a typed number into a department picked in the group tree. */
@RunWith(RobolectricTestRunner.class)
public class InviteRegistrationActivityTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void phoneContact_andTypedNumber_inPickedDepartment_areCreated_andListed() throws Exception {
        // Registered before sign-in, so every phone-book query in this test reaches PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // the directory sync runs only with a memory card that has room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks in all, every one free and available, so the card reads as
        // nearly empty.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // The invite screen is opened only once the local contact store holds exactly one entry.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LocalContactDBHelper.getInstance().getSize() == 1 ? Boolean.TRUE : null;
            }
        });
        // as the contacts tab's invite button opens it
        Intent start = new Intent();
        start.putExtra("NativeContacts", true);
        // The group id and name start empty, and the department is set later from the tree's
        // result.
        start.putExtra("checked_group", "");
        start.putExtra("GName", "");
        final InviteRegistrationActivity invite = Robolectric.buildActivity(InviteRegistrationActivity.class, start).setup().get();

        // the phone book's contact is picked from the list
        ListView phoneBook = (ListView) invite.findViewById(R.id.listviewcontacts);
        // PhoneBook's single row appears as item 0 of the list.
        assertEquals("Qian Li", ((ContactItem) phoneBook.getAdapter().getItem(0)).displayname);
        // Clicking row 0 with no view is enough to pick it, after which the manual list holds that
        // one contact.
        phoneBook.performItemClick(null, 0, 0);
        assertEquals(1, invite.manualContacts.size());

        invite.findViewById(R.id.manual_input).performClick();
        ((EditText) invite.findViewById(R.id.username)).setText("Zhao Min");
        ((EditText) invite.findViewById(R.id.usernum)).setText("13900000009");
        // The typed name and number join the list, and 13900000009 is looked up on the server
        // later.
        invite.findViewById(R.id.invite_sure).performClick();

        invite.findViewById(R.id.ll_invite_group).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivity();
        GroupTreeActivity tree = Robolectric.buildActivity(GroupTreeActivity.class, pick).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.lv_group);
        TreeViewAdapter<?> adapter = (TreeViewAdapter<?>) list.getAdapter();
        // Finds the row whose group is named Sales; if several match, the last one wins, and if
        // none does, sales stays -1.
        int sales = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Sales".equals(((WebGroup) adapter.getTreeId(i)).Name)) {
                sales = i;
            }
        }
        // The row view is built from the adapter and passed along with the click, as a touch on
        // the list would pass it.
        View row = adapter.getView(sales, null, list);
        list.performItemClick(row, sales, adapter.getItemId(sales));
        // The tree ends with result code 5, not RESULT_OK, and the invite screen is handed that
        // same code.
        assertEquals(5, shadowOf(tree).getResultCode());
        assertEquals("Sales", shadowOf(tree).getResultIntent().getStringExtra("GName"));
        shadowOf(invite).receiveResult(pick, 5, shadowOf(tree).getResultIntent());

        invite.findViewById(R.id.invite_submit).performClick();
        // The invite screen finishes once the submit has gone through, so its finishing is awaited
        // before the server is read.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return invite.isFinishing() ? Boolean.TRUE : null;
            }
        });
        assertEquals("Zhao Min", SignedIn.memberField(server, "mobile", "13900000009", "displayname"));
        // Both members get the same group value "2", the one the Sales pick produced.
        assertEquals("2", SignedIn.memberField(server, "mobile", "13900000009", "groups"));
        // The phone-book number "139 0000 0008" is stored without its spaces, as 13900000008.
        assertEquals("Qian Li", SignedIn.memberField(server, "mobile", "13900000008", "displayname"));
        assertEquals("2", SignedIn.memberField(server, "mobile", "13900000008", "groups"));
        // the directory is synced again and lists them
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> names = ContactsFragmentTest.names(WebContactInfo.getInstance().getWebContactList());
                return names.contains("Zhao Min") && names.contains("Qian Li") ? Boolean.TRUE : null;
            }
        });
    }

    /** Stands in for the phone's contacts provider: one contact with a mobile number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the requested projection, and a query on any URI other than the phone
            // numbers gets an empty cursor.
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Display name, number and contact id (501) get fixed values, and any other
                    // requested column is 0.
                    row[i] = column.equals(Phone.DISPLAY_NAME) ? "Qian Li" : column.equals(Phone.NUMBER) ? "139 0000 0008"
                            : column.equals(Phone.CONTACT_ID) ? Integer.valueOf(501) : Integer.valueOf(0);
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider has loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Serves no types, inserts, deletes or updates: only queries return data.
            return null;
        }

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
}
