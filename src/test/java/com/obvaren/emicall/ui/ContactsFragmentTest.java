package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The contacts tab shows the directory synced from the server. */
// a screen tall enough for the letter index (the fragment hides it at 500 px and below)
@Config(qualifiers = "xhdpi")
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
        // Idling runs the pending fragment transaction, so the contacts tab exists before it is
        // looked up.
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
        // An extension number matches exactly one member.
        assertEquals("[Zhang Wei]", names(contacts.searchList).toString());
        // and by the pinyin of a Chinese name, in full and by its initials
        contacts.edSeachContacts.setText("chenjing");
        assertEquals("[\u9648\u9759]", names(contacts.searchList).toString());
        contacts.edSeachContacts.setText("cj");
        assertEquals("[\u9648\u9759]", names(contacts.searchList).toString());
        // Clearing the search brings back the company list the rest of the test reads.
        contacts.edSeachContacts.setText("");

        // five taps on the title bar ask the server who is online: the signed-in user is, and the list marks it
        for (int i = 0; i < 5; i++) {
            contacts.titleBar.performClick();
        }
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The loop iterates over a copy, so a change to the list during the loop cannot
                // throw ConcurrentModificationException.
                for (ContactItem item : new ArrayList<ContactItem>(contacts.companyList)) {
                    if ("Wang Fang".equals(item.displayname) && item.isOnLine) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }
        });

        // the drawer tree opens another department
        contacts.getView().findViewById(R.id.tv_switch_group).performClick();
        slide(contacts.mDrawerLayout);
        assertTrue(contacts.isDrawerOpen);
        ListView tree = (ListView) contacts.getView().findViewById(R.id.lv_group);
        // This assumes the tree's rows are in allGroups order.
        tree.performItemClick(null, names(contacts.allGroups).indexOf("Support"), 0);
        slide(contacts.mDrawerLayout);
        assertFalse(contacts.isDrawerOpen);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(contacts.companyList).equals(Arrays.asList("Zhang Wei")) ? Boolean.TRUE : null;
            }
        });

        // one level up is the whole company (sub-departments included), indexed by letter
        contacts.getView().findViewById(R.id.btn_uplevel).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The exact order matters, because the letter touch below expects the last name at
                // row 4.
                return names(contacts.companyList).equals(Arrays.asList("\u9648\u9759", "Han Meimei", "Li Lei", "Wang Fang", "Zhang Wei"))
                        ? Boolean.TRUE : null;
            }
        });
        View letters = contacts.getView().findViewById(R.id.letterListView);
        assertEquals(View.VISIBLE, letters.getVisibility());
        // This touches the middle of the 26th of 27 equal slots in the index. An index 540 px tall
        // gives 540 × 25.5 / 27 = 510.
        float zY = letters.getHeight() * 25.5f / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, zY, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 4 is the fifth and last name of the list above.
        assertEquals(4, contacts.lvCompanyList.getSelectedItemPosition());

        // personal contacts instead of the company directory
        contacts.getView().findViewById(R.id.tv_toggle_right).performClick();
        assertEquals(View.VISIBLE, contacts.lvContactList.getVisibility());
        assertEquals(View.GONE, contacts.lvCompanyList.getVisibility());
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, which would step it). */
    private static void slide(DrawerLayout drawer) {
        // Fifty steps of 20 ms advance the clock by one second, stepping the drawer's scroller
        // each time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ContactsFragment contactsTab(EmiSipHome home) {
        // The test fails if the home holds no contacts fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                return (ContactsFragment) f;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    static List<String> names(List<ContactItem> items) {
        List<String> names = new ArrayList<String>();
        // The loop iterates over a copy, so a change to the list during the loop cannot throw
        // ConcurrentModificationException.
        for (ContactItem item : new ArrayList<ContactItem>(items)) {
            names.add(item.displayname);
        }
        return names;
    }
}
