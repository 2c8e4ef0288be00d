/*
 * Drives RegCodeActivity through number checking, enterprise choice, code delivery and the
 * test-number path. The server side is the local EnterpriseServer started by
 * SignedIn.startServer(). Each test opens a fresh activity with open(), and the server-backed
 * tests stop the server in finally so a failed assertion does not leave it running. smsPdu builds
 * the raw SMS handed to the activity by broadcast. edit() walks the wizard's field-editing screens
 * one at a time and gives each result back to the wizard.
 */
package com.obvaren.emicall.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.ui.EditActivity;
import com.obvaren.emicall.ui.EmiSipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class RegCodeActivityTest {

    /**
     * Builds the activity and runs setup(), so it is created, started, resumed and visible before
     * a test touches its views.
     */
    private RegCodeActivity open() {
        return Robolectric.buildActivity(RegCodeActivity.class, new Intent()).setup().get();
    }

    @Test
    public void numberEntry_shortOrServerlessNumber_isRefused() {
        RegCodeActivity activity = open();

        // Seven digits are too short: the check button stays disabled.
        activity.numberInput.setText("1380000");
        assertFalse(activity.checkMobileButton.isEnabled());

        // Long enough but with a non-digit '@', so the click shows the invalid-number tip.
        activity.numberInput.setText("13800000001@");
        activity.checkMobileButton.performClick();
        assertEquals(View.VISIBLE, activity.invalidNumberTips.getVisibility());
        assertEquals(activity.getString(R.string.please_input_number_tips), activity.invalidNumberTips.getText().toString());

        // an incomplete code is refused before any server call
        activity.codeInput1.setText("1");
        activity.regCodeOkButton.performClick();
        assertEquals(View.VISIBLE, activity.invalidCodeTips.getVisibility());
    }

    @Test
    public void numberInNoOrSeveralEnterprises_offersRegistering_orListsThem_andTheChosenOneSendsTheCode() throws Exception {
        final EnterpriseServer server = SignedIn.startServer();
        try {
            final RegCodeActivity activity = open();
            // a number no enterprise knows: the register dialog
            activity.numberInput.setText("13900000000");
            activity.checkMobileButton.performClick();
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // enterpriseDialog is null until the check has answered, hence the null test
                    // before isShowing().
                    return activity.enterpriseDialog != null && activity.enterpriseDialog.isShowing() ? Boolean.TRUE : null;
                }
            });
            activity.enterpriseDialog.findViewById(R.id.btn_cancel).performClick();

            activity.numberInput.setText("13800000003");
            activity.checkMobileButton.performClick();
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.belongedEnterpriseLayout.getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
                }
            });
            // The expected count of 2 is the number of enterprises the server links to
            // 13800000003.
            assertEquals(2, activity.enterpriseListView.getAdapter().getCount());

            // The adapter's order is not assumed. The index whose PBX is 02586002000 is clicked,
            // which is 1 when index 0 holds the other enterprise.
            int second = activity.enterpriseAdapter.getPbxNo(0).equals("02586002000") ? 0 : 1;
            activity.enterpriseListView.performItemClick(null, second, second);
            activity.findViewById(R.id.btn_belonged_enterprise_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.codeInputLayout.getVisibility());
            assertEquals(activity.getString(R.string.get_code_by_phone1, "02586002000"), activity.phoneCodeButton.getText().toString());

            // the code by phone is asked at once; by SMS once the minute is over
            final String byPhone = SignedIn.waitFor(new Callable<String>() {
                public String call() {
                    return server.lastCode("13800000003");
                }
            });
            // Advances the main looper's clock by 61 s, just past the one-minute wait, so the SMS
            // button's countdown ends without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            assertTrue(activity.findViewById(R.id.btn_code_sms).isEnabled());
            activity.findViewById(R.id.btn_code_sms).performClick();
            assertEquals("0", activity.codeModeValue);
            // Waits for the server's last code for the number to change, which marks the SMS
            // request as handled. If the server issued the same code again, this wait could not
            // succeed.
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return byPhone.equals(server.lastCode("13800000003")) ? null : Boolean.TRUE;
                }
            });

            // the code's SMS fills the four boxes
            String bySms = server.lastCode("13800000003");
            // A raw SMS_RECEIVED broadcast carries the PDU under "pdus", the extra name the
            // platform uses. Its text is the validate_code_hint string followed by the code.
            activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[] { smsPdu(activity.getString(R.string.validate_code_hint) + bySms) }));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(bySms, activity.codeInput1.getText().toString() + activity.codeInput2.getText()
                    + activity.codeInput3.getText() + activity.codeInput4.getText());
        } finally {
            server.stop();
        }
    }

    @Test
    public void testNumber_opensTheManualWizard_whichSignsInAPlainExtension_andReachesTheMainScreen() throws Exception {
        EnterpriseServer server = SignedIn.startServer();
        try {
            RegCodeActivity activity = open();
            // "test2013" opens the manual BASIC wizard straight away, so the started activity is
            // read without waiting.
            activity.numberInput.setText("test2013");
            activity.checkMobileButton.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(BasePrefsWizardActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("BASIC", next.getStringExtra("wizard"));

            final BasePrefsWizardActivity wizard = Robolectric.buildActivity(BasePrefsWizardActivity.class, next).setup().get();
            assertFalse(wizard.saveButton.isEnabled());
            // an extension and its password, as a member knows them
            edit(wizard, R.id.layout_username, "8003");
            edit(wizard, R.id.layout_userpwd, "pw8003");
            edit(wizard, R.id.layout_server, "127.0.0.1");
            edit(wizard, R.id.layout_port, "5060");

            wizard.saveButton.performClick();
            Intent dialer = SignedIn.waitFor(new Callable<Intent>() {
                public Intent call() {
                    return shadowOf(wizard).getNextStartedActivity();
                }
            });
            assertEquals("com.phone.action.DIALER", dialer.getAction());
            Robolectric.buildActivity(EmiSipHome.class, dialer).setup();
            // the directory the login downloads reaches the main screen
            SignedIn.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Both must hold, contact 8004 in the downloaded directory and the sync no
                    // longer loading, so the test does not end while loading is still running.
                    return WebContactInfo.getInstance().getContactByAccount("8004") != null
                            && !SyncServiceHelper.getInstance(wizard).isDataLoading() ? Boolean.TRUE : null;
                }
            });
        } finally {
            server.stop();
        }
    }

    /** A received SMS (3GPP SMS-DELIVER, UCS-2 text) from the server's number. */
    private static byte[] smsPdu(String body) throws Exception {
        byte[] text = body.getBytes("UTF-16BE");
        // The last header byte is the text length in bytes. The cast keeps only its low 8 bits, so
        // a body over 127 characters (254 bytes) would be counted wrong.
        byte[] head = { 0x00, 0x04, 0x05, (byte) 0x81, 0x01, 0x06, (byte) 0xF8, 0x00, 0x08,
                0x42, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00, (byte) text.length };
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    /** Taps a field, types the value into the edit screen it opens and saves it there. */
    private static void edit(BasePrefsWizardActivity wizard, int field, String value) {
        wizard.findViewById(field).performClick();
        Intent editor = shadowOf(wizard).getNextStartedActivity();
        EditActivity screen = Robolectric.buildActivity(EditActivity.class, editor).setup().get();
        ((EditText) screen.findViewById(R.id.editinput)).setText(value);
        screen.findViewById(R.id.savesetting).performClick();
        // Activities built one by one are not linked, so the edit screen's result code and data
        // are handed to the wizard here, as the system would after that screen finishes.
        shadowOf(wizard).receiveResult(editor, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
