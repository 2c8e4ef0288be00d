/*
 * Runs the CRM customer circle screens against the stub server. The tests list own and enterprise
 * customers, create customers by hand, from a directory contact and from a call log entry, check
 * the required fields, search, and edit and delete a customer from its card. Results are checked
 * in two places: the app's local customer table read through ApiUris.CUSTOMER_URI, and the
 * server's stored rows read through CrmSupport. Server answers arrive asynchronously, so each step
 * waits for the local table, the list or the form to change before it asserts anything.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The CRM customer circle: list, create, search, card, edit and delete, each against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCircleTest {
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
     * Reads cm_name from each row up to CrmSupport.rows(list); the adapter must hand out Cursor
     * items, or the cast fails.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < CrmSupport.rows(list); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            names.add(c.getString(c.getColumnIndex("cm_name")));
        }
        return names;
    }

    /** The local id (cid) of a customer once the app holds it, or null. */
    private static Integer localCid(String name) {
        // Looks for an exact cm_name match in the local customer table; if several rows match, the
        // first row's cid is returned.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ApiUris.CUSTOMER_URI, null,
                "cm_name=?", new String[]{name}, null);
        try {
            // A null cursor or an empty result gives null, which the waits below treat as not
            // there yet; the finally block closes the cursor even if reading cid throws.
            return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndex("cid")) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void waitForCustomer(final String name) throws Exception {
        // Returns once localCid finds the name, that is, once the customer has reached the local
        // table.
        SignedIn.waitFor(new Callable<Integer>() {
            public Integer call() {
                return localCid(name);
            }
        });
    }

    /** The form closes once the server's answer is handled (a later test's looper must not get that answer). */
    private static void waitForFinish(final Activity form) throws Exception {
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing() ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void admin_listsOwnThenEnterpriseCustomers() throws Exception {
        CrmSupport.home(server, SignedIn.ADMIN_MOBILE);
        final CustomerCircleActivity circle = Robolectric.buildActivity(CustomerCircleActivity.class).setup().get();
        final ListView list = (ListView) circle.findViewById(R.id.lv_customer_circle);
        // The list is read only after Bright Foods is stored locally, which shows the sync has
        // run.
        waitForCustomer("Bright Foods");
        circle.findViewById(R.id.tv_enterprise_cutomer).performClick();
        // The enterprise view must hold both customers; names are read once exactly 2 rows are
        // present.
        List<String> all = SignedIn.waitFor(new Callable<List<String>>() {
            public List<String> call() {
                return CrmSupport.rows(list) == 2 ? names(list) : null;
            }
        });
        assertTrue(all.contains("Acme Trading") && all.contains("Bright Foods"));

        // "my customers": Acme Trading is shared with Li Lei only
        circle.findViewById(R.id.tv_my_cutomer).performClick();
        // Fewer than two rows means the list has switched away from the enterprise view.
        List<String> mine = SignedIn.waitFor(new Callable<List<String>>() {
            public List<String> call() {
                return CrmSupport.rows(list) < 2 ? names(list) : null;
            }
        });
        assertTrue(!mine.contains("Acme Trading"));
    }

    @Test
    public void member_createsCustomerByHand_savedAndReadBack() throws Exception {
        // Signs in as the member account, not the admin.
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        CreateNewCustomerActivity create = Robolectric.buildActivity(CreateNewCustomerActivity.class).setup().get();
        create.customerNameEdit.setText("Delta Books");
        create.telephoneEdit1.setText("13900000009");
        create.addressEdit.setText("9 River Road");
        create.companyEdit.setText("Delta Books Ltd.");
        // The finish button sends the form; the test first waits for the local copy and for the
        // form to close, then reads the server.
        create.findViewById(R.id.tv_add_new_customer_finished).performClick();

        waitForCustomer("Delta Books");
        waitForFinish(create);
        assertEquals("13900000009", CrmSupport.storedField(server, "customer", "cm_name", "Delta Books", "cm_mobile"));
        assertEquals("9 River Road", CrmSupport.storedField(server, "customer", "cm_name", "Delta Books", "cm_addr"));
        assertEquals("Delta Books Ltd.", CrmSupport.storedField(server, "customer", "cm_name", "Delta Books", "cm_company"));
        // The server's id for the new row must equal the local cid: if the server stores id 5,
        // localCid returns 5 and String.valueOf gives "5".
        assertEquals(CrmSupport.storedField(server, "customer", "cm_name", "Delta Books", "id"),
                String.valueOf(localCid("Delta Books")));
        // The card opened with that cid must show the company that was sent.
        assertEquals("Delta Books Ltd.", company(localCid("Delta Books")));
    }

    /** The company the customer's card shows. */
    private static String company(int cid) {
        // Opens a card for cid, with the same extra the app uses, and reads its company field; the
        // card is left open.
        Intent open = new Intent();
        open.putExtra("cid", cid);
        CustomerInfoDetailsActivity card = Robolectric.buildActivity(CustomerInfoDetailsActivity.class, open).setup().get();
        return ((TextView) card.findViewById(R.id.tv_customer_company)).getText().toString();
    }

    @Test
    public void create_needsNameAndMobile() throws Exception {
        // Runs without signing in, so neither attempt gets as far as the server.
        CreateNewCustomerActivity create = Robolectric.buildActivity(CreateNewCustomerActivity.class).setup().get();
        create.telephoneEdit1.setText("13900000009");
        create.findViewById(R.id.tv_add_new_customer_finished).performClick();
        // With a mobile but no name, the toast asks for the name.
        assertEquals(create.getString(R.string.no_customer_name), ShadowToast.getTextOfLatestToast());

        create.customerNameEdit.setText("Delta Books");
        // With a name but an empty mobile, the toast asks for the mobile.
        create.telephoneEdit1.setText("");
        create.findViewById(R.id.tv_add_new_customer_finished).performClick();
        assertEquals(create.getString(R.string.no_customer_mobile), ShadowToast.getTextOfLatestToast());
        // Neither attempt stored a customer on the server.
        assertTrue(CrmSupport.stored(server, "customer", "cm_name", "Delta Books").isEmpty());
    }

    @Test
    public void member_createsCustomerFromContact() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        ContactItem han = WebContactInfo.getInstance().getContactByAccount("8003");
        Intent intent = new Intent();
        // The directory contact goes in as selected_people; the form takes the name from it, and
        // its mobile becomes the customer's cm_mobile.
        intent.putExtra("selected_people", han);
        CreateNewCustomerActivity create = Robolectric.buildActivity(CreateNewCustomerActivity.class, intent).setup().get();
        assertEquals("Han Meimei", create.customerNameEdit.getText().toString());
        create.findViewById(R.id.tv_add_new_customer_finished).performClick();

        waitForCustomer("Han Meimei");
        waitForFinish(create);
        assertEquals("13800000002", CrmSupport.storedField(server, "customer", "cm_name", "Han Meimei", "cm_mobile"));
    }

    @Test
    public void member_addsCallerToCrmFromCallLog() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        // Waiting for the CRM sync means the call log entry is opened with the customer table
        // already loaded.
        waitForCustomer("Acme Trading");
        // a call from a number nobody in the directory or the CRM has
        Intent entry = new Intent();
        entry.putExtra("isFromCompany", false);
        // The caller's number appears in several constructor arguments; the creation form later
        // shows it as the first telephone.
        entry.putExtra("calllogItem", new CallLogItem("1", "13900000077", "13900000077", false, "60",
                System.currentTimeMillis(), 1, 1, "", "13900000077"));
        CallLogInfoActivity info = Robolectric.buildActivity(CallLogInfoActivity.class, entry).setup().get();
        // The add-to-CRM row starts the creation form with the caller's number already filled in.
        info.findViewById(R.id.rl_add_cutomer_to_CRM).performClick();
        Intent add = shadowOf(info).getNextStartedActivity();
        assertEquals(CreateNewCustomerActivity.class.getName(), add.getComponent().getClassName());

        CreateNewCustomerActivity create = Robolectric.buildActivity(CreateNewCustomerActivity.class, add).setup().get();
        assertEquals("13900000077", create.telephoneEdit1.getText().toString());
        create.customerNameEdit.setText("Echo Tools");
        create.findViewById(R.id.tv_add_new_customer_finished).performClick();
        waitForCustomer("Echo Tools");
        waitForFinish(create);
        assertEquals("13900000077", CrmSupport.storedField(server, "customer", "cm_name", "Echo Tools", "cm_mobile"));
    }

    @Test
    public void customersCallLogEntry_opensOutsideCrmMode() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        waitForCustomer("Acme Trading");
        // the enterprise takes the customer circle away; its customers stay on the device
        ((EmiCallApplication) RuntimeEnvironment.getApplication()).setCustomerCircleShowType(0);
        // Even with the show type set to 0, the entry for this number must still show the
        // customer's name, taken from the local copy.
        Intent entry = new Intent();
        entry.putExtra("isFromCompany", false);
        entry.putExtra("calllogItem", new CallLogItem("1", "13900000001", "13900000001", false, "60",
                System.currentTimeMillis(), 1, 1, "", "13900000001"));
        CallLogInfoActivity info = Robolectric.buildActivity(CallLogInfoActivity.class, entry).setup().get();
        assertEquals("Acme Trading", ((TextView) info.findViewById(R.id.tv_detail_name)).getText().toString());
    }

    @Test
    public void member_searchesCustomers() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        waitForCustomer("Acme Trading");
        CustomerCircleSearchActivity search = Robolectric.buildActivity(CustomerCircleSearchActivity.class).setup().get();
        // The lowercase query "acme" must find Acme Trading and only that customer.
        search.searchInput.setText("acme");
        final ListView results = (ListView) search.findViewById(R.id.lv_customer_circle_search);
        // Results load asynchronously; the test waits for any row, then requires exactly one.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CrmSupport.rows(results) > 0 ? Boolean.TRUE : null;
            }
        });
        assertEquals(1, CrmSupport.rows(results));
        // Asks the adapter for the view of row 0 to read the name it shows.
        android.view.View row = results.getAdapter().getView(0, null, results);
        assertEquals("Acme Trading", ((TextView) row.findViewById(R.id.tv_customer_name)).getText().toString());
    }

    @Test
    public void member_opensEditsAndDeletesCustomer() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        waitForCustomer("Acme Trading");
        Intent open = new Intent();
        // cid 1 is the local id of Acme Trading, the same id that is checked as "1" in the server
        // rows below.
        open.putExtra("cid", 1);
        final CustomerInfoDetailsActivity card = Robolectric.buildActivity(CustomerInfoDetailsActivity.class, open).setup().get();
        assertEquals("Acme Trading", ((TextView) card.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("13900000001", ((TextView) card.findViewById(R.id.tv_customer_telephone_number_1)).getText().toString());

        // edit: new name and a second number
        EditCustomerInfoDetailsActivity edit = Robolectric.buildActivity(EditCustomerInfoDetailsActivity.class, open).setup().get();
        // The edit form opens with the current name.
        assertEquals("Acme Trading", edit.customerNameEdit.getText().toString());
        edit.customerNameEdit.setText("Acme Trading Co");
        edit.phoneEdit2.setText("02586002002");
        edit.companyEdit.setText("Acme Holdings");
        edit.findViewById(R.id.tv_edit_customer_info_details_finished).performClick();
        // Waiting for the new name in the local table shows the edit went through before the
        // server row with id 1 is checked.
        waitForCustomer("Acme Trading Co");
        assertEquals("Acme Trading Co", CrmSupport.storedField(server, "customer", "id", "1", "cm_name"));
        // cm_contact only has to start with the second number; anything after it is not checked.
        assertTrue(CrmSupport.storedField(server, "customer", "id", "1", "cm_contact").startsWith("02586002002"));
        assertEquals("Acme Holdings", CrmSupport.storedField(server, "customer", "id", "1", "cm_company"));
        assertEquals("Acme Holdings", company(1));

        // delete from the card
        final CustomerInfoDetailsActivity card2 = Robolectric.buildActivity(CustomerInfoDetailsActivity.class, open).setup().get();
        // The delete dialog is opened through the static helper rather than a button, and
        // confirmed with its txt_confirm view.
        CustomerInfoDetailsActivity.showDeleteConfirmDialog(card2);
        card2.confirmDialog.findViewById(R.id.txt_confirm).performClick();
        // The delete is done once the renamed customer is gone from the local table; the server
        // must then have no row with id 1.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return localCid("Acme Trading Co") == null ? Boolean.TRUE : null;
            }
        });
        assertTrue(CrmSupport.stored(server, "customer", "id", "1").isEmpty());
        // The first card built is only checked to be non-null.
        assertNotNull(card);
    }
}
