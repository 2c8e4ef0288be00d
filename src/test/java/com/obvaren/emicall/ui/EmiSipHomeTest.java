package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.messages.MessageListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmiSipHomeTest {

    @Test
    public void tabs_showTheirFragments() {
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(home, DialerFragment.class);

        clickTab(home, R.id.iv_tab_message);
        assertShown(home, MessageListFragment.class);
        clickTab(home, R.id.iv_tab_contacts);
        assertShown(home, ContactsFragment.class);
        clickTab(home, R.id.iv_tab_application);
        assertShown(home, AppFragment.class);
        clickTab(home, R.id.iv_tab_me);
        assertShown(home, SettingFragment.class);
        clickTab(home, R.id.iv_tab_calllog);
        assertShown(home, DialerFragment.class);
    }

    @Test
    public void meTab_quit_asksThenStopsTheApp() throws Exception {
        EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, new Intent("com.phone.action.DIALER")).setup().get();
        clickTab(home, R.id.iv_tab_me);

        home.findViewById(R.id.quit_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exitPrompt), ((TextView) ask.findViewById(R.id.txt_info)).getText().toString());
        ask.findViewById(R.id.txt_confirm).performClick();

        boolean unregistered = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            unregistered |= "com.service.ACTION_OUTGOING_UNREGISTER".equals(sent.getAction());
        }
        assertTrue(unregistered);
        for (int i = 0; i < 30 && !home.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(home.isFinishing());
    }

    private static void clickTab(EmiSipHome home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(EmiSipHome home, Class<? extends Fragment> type) {
        int visible = 0;
        boolean found = false;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                visible++;
                found |= type.isInstance(f);
            }
        }
        assertTrue(type.getSimpleName() + " shown", found);
        assertTrue("only one tab shown", visible == 1);
    }
}
