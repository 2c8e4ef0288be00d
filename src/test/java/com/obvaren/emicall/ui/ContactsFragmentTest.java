package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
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

/** The contacts tab shows the directory synced from the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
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
    public void directory_byDepartment_searchable_onlineState_andTogglesToPersonal() throws Exception {
        EmiSipHome home = SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        home.findViewById(R.id.iv_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ContactsFragment contacts = contactsTab(home);

        // own department (Management) with its member; the drawer tree lists the departments
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(contacts.companyList).contains("Wang Fang") ? Boolean.TRUE : null;
            }
        });
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(contacts.allGroups).contains("Sales") ? Boolean.TRUE : null;
            }
        });
        assertTrue(names(contacts.allGroups).contains("Management"));

        // search by name and by extension number
        contacts.edSeachContacts.setText("Han");
        assertTrue(names(contacts.searchList).contains("Han Meimei"));
        contacts.edSeachContacts.setText("8004");
        assertEquals("[Zhang Wei]", names(contacts.searchList).toString());
        contacts.edSeachContacts.setText("");

        // five taps on the title bar ask the server who is online: the signed-in user is
        for (int i = 0; i < 5; i++) {
            contacts.titleBar.performClick();
        }
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WebContactInfo.getInstance().getContactByAccount("8001").isOnLine ? Boolean.TRUE : null;
            }
        });

        // personal contacts instead of the company directory
        contacts.getView().findViewById(R.id.tv_toggle_right).performClick();
        assertEquals(View.VISIBLE, contacts.lvContactList.getVisibility());
        assertEquals(View.GONE, contacts.lvCompanyList.getVisibility());
    }

    static ContactsFragment contactsTab(EmiSipHome home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                return (ContactsFragment) f;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    static List<String> names(List<ContactItem> items) {
        List<String> names = new ArrayList<String>();
        for (ContactItem item : new ArrayList<ContactItem>(items)) {
            names.add(item.displayname);
        }
        return names;
    }
}
