package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Own profile: a field is edited in EditActivity (its checks apply) and uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingActivityTest {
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
    public void email_checkedInEditor_thenUploaded() throws Exception {
        SignedIn.home(server, SignedIn.ADMIN_MOBILE);
        ContactSettingActivity setting = Robolectric.buildActivity(ContactSettingActivity.class, new Intent()).setup().get();

        setting.onClick(setting.emailItem);
        Intent editIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();

        editor.inputView.setText("not-an-email");
        editor.findViewById(R.id.savesetting).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.edit_please_input_right_email), editor.tipsView.getText().toString());

        editor.inputView.setText("wang.fang@example.com");
        editor.findViewById(R.id.savesetting).performClick();
        assertEquals(9, shadowOf(editor).getResultCode());

        shadowOf(setting).receiveResult(editIntent, 9, shadowOf(editor).getResultIntent());
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "wang.fang@example.com".equals(SignedIn.memberField(server, "number", "8001", "email")) ? Boolean.TRUE : null;
            }
        });
    }
}
