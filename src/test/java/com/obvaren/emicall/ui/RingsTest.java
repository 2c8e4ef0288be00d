/*
 * Robolectric tests for the call-centre greeting screens opened from the apps tab, against a fresh
 * stub server per test. Each test sets the enterprise's call-centre type in the stub ("2" for the
 * plain greeting screen, "3" for the one that can switch to IVR), signs in, opens the ring screen,
 * fills it in and confirms. It then waits for the screen to finish and matches substrings of the
 * greeting tree the stub stored for enterprise 1001. Contact picking and mode choice are driven by
 * capturing the started intent and either building that screen or handing a result back with
 * receiveResult. The recorded greeting needs mounted storage with free space, a held record button
 * and a recording file with known content.
 */
package com.obvaren.emicall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/**
 * Call-centre greetings from the apps tab: the company greeting (text or recorded, with playback)
 * and its receptionists, the choice of ring mode, and the IVR menu with one key's members.
 */
@RunWith(RobolectricTestRunner.class)
public class RingsTest {
    /**
     * A new stub per test; every helper below reads this test's store.
     */
    private EnterpriseServer server;

    @Before
    public void startServer() {
        server = EnterpriseServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in with this call-centre type and opens the ring screen from the apps tab. */
    private <T extends Activity> T ringScreen(String callcenterType, Class<T> expected) throws Exception {
        AppsSupport.setEnterprise(server, "allow_callcenter", callcenterType);
        EmiSipHome home = AppsSupport.syncedHome(server);
        AppFragment apps = AppsSupport.appsTab(home);
        AppsSupport.tap(apps, home.getString(R.string.ring_enterprise_setting));
        Intent intent = AppsSupport.nextStarted(home);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        AppsSupport.idle(1000);
        return screen;
    }

    private String storedTree() throws Exception {
        // The stored treeNodes value of the callcenter record whose eid is 1001, as JSON text;
        // tests look for substrings in it rather than parsing it.
        return CrmSupport.storedField(server, "callcenter", "eid", "1001", "treeNodes");
    }

    private void waitForFinish(final Activity activity) throws Exception {
        // The tests check the server's store only after this returns, so a screen that never
        // finishes makes the wait fail rather than an assertion run early.
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void textGreeting_isMadeAndAppliedOnTheServer() throws Exception {
        EnterpriseRingsActivity rings = ringScreen("2", EnterpriseRingsActivity.class);
        rings.ringTextInput.setText("Welcome to Demo Enterprise");
        rings.findViewById(R.id.enterprise_rings_ok).performClick();
        // The pending dialog asks for confirmation; only its confirm button sends the greeting.
        rings.pendingDialog.findViewById(R.id.txt_confirm).performClick();
        waitForFinish(rings);
        assertTrue(storedTree(), storedTree().contains("Welcome to Demo Enterprise"));
    }

    @Test
    public void textGreeting_withTheMensVoiceChosen_isAppliedInThatVoice() throws Exception {
        EnterpriseRingsActivity rings = ringScreen("2", EnterpriseRingsActivity.class);
        rings.ringTextInput.setText("Welcome to Demo Enterprise");
        // The men's voice button must store the voice type xiaoyu in the tree.
        rings.findViewById(R.id.men_speaker).performClick();
        rings.findViewById(R.id.enterprise_rings_ok).performClick();
        rings.pendingDialog.findViewById(R.id.txt_confirm).performClick();
        waitForFinish(rings);
        assertTrue(storedTree(), storedTree().contains("\"voiceType\":\"xiaoyu\""));
    }

    @Test
    public void receptionists_chosenFromContacts_areSavedOnTheServer() throws Exception {
        EnterpriseRingsActivity rings = ringScreen("2", EnterpriseRingsActivity.class);
        rings.findViewById(R.id.add_reception).performClick();
        Intent choose = AppsSupport.nextStarted(rings);
        assertEquals(ChooseContactsActivity.class.getName(), choose.getComponent().getClassName());
        // The contact chooser is told why it was opened through invite_type, here
        // "reception_invite".
        assertEquals("reception_invite", choose.getStringExtra("invite_type"));

        // The chooser is not run; the test hands back its result directly, with number 8002 as the
        // single selected person.
        Intent picked = new Intent().putStringArrayListExtra("selected_people", new ArrayList<String>(Arrays.asList("8002")));
        shadowOf(rings).receiveResult(choose, Activity.RESULT_OK, picked);
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Saving is asynchronous; the member with number 8002 must end up flagged with
                // is_waiter "1" on the server.
                return "1".equals(SignedIn.memberField(server, "number", "8002", "is_waiter"));
            }
        });
    }

    /** The recorded-greeting screen after a hold on its record button, with what the microphone gave. */
    private EnterpriseRingsActivity recordedRingScreen() throws Exception {
        final EnterpriseRingsActivity rings = ringScreen("2", EnterpriseRingsActivity.class);
        // the device has its storage mounted, with room for the recording
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Switches the screen to its recorded-greeting mode before the record button is used.
        rings.findViewById(R.id.btn_display_record_rings_operate).performClick();
        rings.voiceRecordButton.performLongClick();
        // A real pause between pressing and releasing, so the recording spans more than a second
        // of wall time.
        Thread.sleep(1200);
        long now = SystemClock.uptimeMillis();
        // Only a touch-up ends the hold started by the long click; the coordinates do not matter
        // for this.
        rings.voiceRecordButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // The recording file name is a static field set when the recording is saved; the
                // delete button appears only after that.
                return EnterpriseRingsActivity.recordFileName != null && rings.recordDeleteButton.isShown();
            }
        });
        FileOutputStream out = new FileOutputStream(EnterpriseRingsActivity.recordFileName);
        // The test overwrites the recording with eight known bytes, so the upload sends fixed
        // content.
        out.write(new byte[] { 'R', 'I', 'F', 'F', 1, 2, 3, 4 });
        out.close();
        return rings;
    }

    @Test
    public void recordedGreeting_isRecordedPlayedAndUploaded() throws Exception {
        final EnterpriseRingsActivity rings = recordedRingScreen();

        rings.findViewById(R.id.iv_record_rings_play_wave).performClick();
        // Tapping the wave starts playback, which sets the playing flag at once.
        assertTrue(rings.recordPlaying);

        rings.findViewById(R.id.enterprise_rings_ok).performClick();
        rings.pendingDialog.findViewById(R.id.txt_confirm).performClick();
        waitForFinish(rings);
        assertTrue(storedTree(), storedTree().contains("voiceType_record"));
        Field blobs = server.store().getClass().getDeclaredField("blobs");
        blobs.setAccessible(true);
        // Exactly one blob on the stub shows the recording was uploaded once.
        assertEquals(1, ((Map<?, ?>) blobs.get(server.store())).size());
    }

    @Test
    public void recordedGreeting_whoseRingTheServerNoLongerHolds_isReportedNotDownloaded() throws Exception {
        final EnterpriseRingsActivity rings = recordedRingScreen();
        rings.findViewById(R.id.enterprise_rings_ok).performClick();
        rings.pendingDialog.findViewById(R.id.txt_confirm).performClick();
        waitForFinish(rings);
        // the ring is withdrawn elsewhere (it is the one file the server holds); the greeting stays the recorded one
        Field blobs = server.store().getClass().getDeclaredField("blobs");
        blobs.setAccessible(true);
        ((Map<?, ?>) blobs.get(server.store())).clear();

        // opened again, the screen fetches the ring: the server answers that it has none
        final EnterpriseRingsActivity again = ringScreen("2", EnterpriseRingsActivity.class);
        final String failed = again.getString(R.string.record_rings_download_fail);
        AppsSupport.until(new Callable<Boolean>() {
            public Boolean call() {
                // The screen reopened on the same tree tries to fetch the ring; the failure is
                // shown only as this toast.
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void ivrMode_isChosen_andAKeyWithItsMembersIsApplied() throws Exception {
        EnterpriseRingsActivity rings = ringScreen("3", EnterpriseRingsActivity.class);
        rings.findViewById(R.id.rl_select_mode).performClick();
        Intent modeIntent = AppsSupport.nextStarted(rings);
        SelectRingsMode mode = Robolectric.buildActivity(SelectRingsMode.class, modeIntent).setup().get();
        // The auto-switch mode is checked by default, and checking IVR must uncheck it.
        assertTrue(mode.autoSwitchCheck.isChecked());
        mode.ivrModeCheck.setChecked(true);
        assertTrue(!mode.autoSwitchCheck.isChecked());
        mode.findViewById(R.id.tv_select_rings_mode_ok).performClick();
        Intent ivrIntent = AppsSupport.nextStarted(mode);
        assertEquals(IVRRingsActivity.class.getName(), ivrIntent.getComponent().getClassName());

        IVRRingsActivity ivr = Robolectric.buildActivity(IVRRingsActivity.class, ivrIntent).setup().get();
        AppsSupport.idle(1000);
        GridView keys = (GridView) ivr.findViewById(R.id.dragGridView);
        // The first key in the grid opens that key's own screen.
        keys.performItemClick(null, 0, 0);
        Intent keyIntent = AppsSupport.nextStarted(ivr);

        // one key: its name and members (chosen from contacts)
        IVRSwitchActivity key = Robolectric.buildActivity(IVRSwitchActivity.class, keyIntent).setup().get();
        key.inputEditText.setText("Sales");
        ListView members = (ListView) key.findViewById(R.id.lv_ivr_switch);
        // Tapping the first member row opens the contact chooser with invite_type "switchinvite";
        // its result is handed back directly with 8002.
        members.performItemClick(null, 0, 0);
        Intent choose = AppsSupport.nextStarted(key);
        assertEquals("switchinvite", choose.getStringExtra("invite_type"));
        shadowOf(key).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_people", new ArrayList<String>(Arrays.asList("8002"))));
        key.findViewById(R.id.ivr_switch_ok).performClick();
        assertTrue(key.isFinishing());
        Intent keyResult = shadowOf(key).getResultIntent();
        // The key screen returns the chosen numbers as "switch_contact_list"; the test forwards
        // that result to the IVR screen, as the system would.
        assertEquals(Arrays.asList("8002"), keyResult.getStringArrayListExtra("switch_contact_list"));
        shadowOf(ivr).receiveResult(keyIntent, Activity.RESULT_OK, keyResult);
        assertEquals("Sales", ivr.ringItemAdapter.getIvrItems().get(0).getName());

        ivr.ringInput.setText("Demo Enterprise");
        ivr.findViewById(R.id.enterprise_rings_ok).performClick();
        ivr.dialog.findViewById(R.id.txt_confirm).performClick();
        waitForFinish(ivr);
        String tree = storedTree();
        assertNotNull(tree);
        assertTrue(tree, tree.contains("\"name\":\"Sales\""));
        // The tree must hold the key's name and a uid of "2".
        assertTrue(tree, tree.contains("\"uid\":\"2\""));
    }

    @Test
    public void ivrGreeting_withTheWomensVoiceChosen_isAppliedInThatVoice() throws Exception {
        EnterpriseRingsActivity rings = ringScreen("3", EnterpriseRingsActivity.class);
        rings.findViewById(R.id.rl_select_mode).performClick();
        SelectRingsMode mode = Robolectric.buildActivity(SelectRingsMode.class, AppsSupport.nextStarted(rings)).setup().get();
        mode.ivrModeCheck.setChecked(true);
        mode.findViewById(R.id.tv_select_rings_mode_ok).performClick();
        IVRRingsActivity ivr = Robolectric.buildActivity(IVRRingsActivity.class, AppsSupport.nextStarted(mode)).setup().get();
        AppsSupport.idle(1000);

        ivr.ringInput.setText("Demo Enterprise");
        ivr.findViewById(R.id.men_speaker).performClick();
        // Both voice buttons are tapped; the last one, the women's voice, must be the one stored,
        // as xiaoyan.
        ivr.findViewById(R.id.women_speaker).performClick();
        ivr.findViewById(R.id.enterprise_rings_ok).performClick();
        ivr.dialog.findViewById(R.id.txt_confirm).performClick();
        waitForFinish(ivr);
        assertTrue(storedTree(), storedTree().contains("\"voiceType\":\"xiaoyan\""));
    }
}
