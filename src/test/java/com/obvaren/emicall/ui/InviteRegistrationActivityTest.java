package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.ui.adapters.TreeViewAdapter;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** The administrator invites a typed number into a department picked in the group tree. */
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
    public void typedNumber_inPickedDepartment_isCreatedOnServer() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        // as the contacts tab's invite button opens it
        Intent start = new Intent();
        start.putExtra("NativeContacts", true);
        start.putExtra("checked_group", "");
        start.putExtra("GName", "");
        final InviteRegistrationActivity invite = Robolectric.buildActivity(InviteRegistrationActivity.class, start).setup().get();

        invite.findViewById(R.id.manual_input).performClick();
        ((EditText) invite.findViewById(R.id.username)).setText("Zhao Min");
        ((EditText) invite.findViewById(R.id.usernum)).setText("13900000009");
        invite.findViewById(R.id.invite_sure).performClick();

        invite.findViewById(R.id.ll_invite_group).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivity();
        GroupTreeActivity tree = Robolectric.buildActivity(GroupTreeActivity.class, pick).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.lv_group);
        TreeViewAdapter<?> adapter = (TreeViewAdapter<?>) list.getAdapter();
        int sales = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Sales".equals(((WebGroup) adapter.getTreeId(i)).Name)) {
                sales = i;
            }
        }
        View row = adapter.getView(sales, null, list);
        list.performItemClick(row, sales, adapter.getItemId(sales));
        assertEquals(5, shadowOf(tree).getResultCode());
        assertEquals("Sales", shadowOf(tree).getResultIntent().getStringExtra("GName"));
        shadowOf(invite).receiveResult(pick, 5, shadowOf(tree).getResultIntent());

        invite.findViewById(R.id.invite_submit).performClick();
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return invite.isFinishing() ? Boolean.TRUE : null;
            }
        });
        assertEquals("Zhao Min", SignedIn.memberField(server, "mobile", "13900000009", "displayname"));
        assertEquals("2", SignedIn.memberField(server, "mobile", "13900000009", "groups"));
    }
}
