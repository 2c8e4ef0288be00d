/*
 * Exercises the telemarketing screens under Robolectric against a stub server that is started and
 * stopped around each test, signing in through CrmSupport as a member. Dialing tests wait until
 * the screen's refresh dialog is gone, no loader is still running and two customer rows show. They
 * then simulate a call ending by broadcast, pick a result in the dialog and check what the server
 * stored or what the list still holds. Other tests follow a customer card to its call log and
 * check the day statistics and the continuous-dial switch.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.CrmSupport;
import com.obvaren.emicall.ui.wizards.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;

import stubserver.EnterpriseServer;

/** Telemarketing: the customers to call, a call and its result, the call log, the statistics and the settings. */
@RunWith(RobolectricTestRunner.class)
public class TeleMarketTest {
    private EnterpriseServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the telemarketing screen as Li Lei and waits for its two seeded customers to call. */
    private TeleMarketActivity openToDial() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        final TeleMarketActivity tele = Robolectric.buildActivity(TeleMarketActivity.class).setup().get();
        // the screen refreshes from the server behind its progress dialog, then reloads the list
        final Dialog refreshing = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) tele.findViewById(R.id.lv_tele_market);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                StringWriter loaders = new StringWriter();
                tele.getLoaderManager().dump("", null, new PrintWriter(loaders), null);
                // A loader dump containing "mTask=" is taken to mean a load is still in progress;
                // all three conditions must hold together before the list is checked.
                return !refreshing.isShowing() && !loaders.toString().contains("mTask=")
                        && CrmSupport.rows(list) == 2 ? Boolean.TRUE : null;
            }
        });
        return tele;
    }

    /** The call ends (the in-call screen reports it with the dialing screen's name); "Call back later" is picked. */
    private static void endCallAndPickAResult(final TeleMarketActivity tele) throws Exception {
        Intent ended = new Intent("com.obvaren.emicall.phone.END_CALL");
        // The extra names the dialing screen, which tells the ending call where to report.
        ended.putExtra("notify", TeleMarketActivity.class.getName());
        tele.sendBroadcast(ended);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The result dialog field stays null until the screen handles the end-of-call
                // broadcast.
                return tele.resultDialog != null && tele.resultDialog.isShowing() ? Boolean.TRUE : null;
            }
        });
        ListView results = (ListView) tele.resultDialog.findViewById(R.id.lv_result_content);
        // Position 1 in the result list is "Call back later".
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
    }

    @Test
    public void dialFirstCustomer_andRecordTheResult() throws Exception {
        final TeleMarketActivity tele = openToDial();
        tele.findViewById(R.id.tv_continue_call).performClick();
        // Continuing the call picks the first customer to dial, identified by its mobile number.
        assertEquals("13900000003", tele.currentCustomer.cm_mobile);

        endCallAndPickAResult(tele);
        tele.resultDialog.findViewById(R.id.tv_dialog_confirm).performClick();

        SignedIn.waitFor(new Callable<String>() {
            public String call() throws Exception {
                // Polls the server's stored customer row with id 3 until it is marked as called.
                String called = CrmSupport.storedField(server, "customer", "id", "3", "is_called");
                return "1".equals(called) ? called : null;
            }
        });
        assertEquals("Call back later", CrmSupport.storedField(server, "customer", "id", "3", "cm_result"));
    }

    @Test
    public void resultPicked_whileTheServerIsUnreachable_keepsTheCustomerToDial() throws Exception {
        final TeleMarketActivity tele = openToDial();
        tele.findViewById(R.id.tv_continue_call).performClick();
        endCallAndPickAResult(tele);
        // the network is gone when the result is sent
        server.stop();
        tele.resultDialog.findViewById(R.id.tv_dialog_confirm).performClick();

        final Dialog saving = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) tele.findViewById(R.id.lv_tele_market);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                StringWriter loaders = new StringWriter();
                tele.getLoaderManager().dump("", null, new PrintWriter(loaders), null);
                return !saving.isShowing() && !loaders.toString().contains("mTask=") ? Boolean.TRUE : null;
            }
        });
        // the unsent result is not taken for done: the customer is still there to call
        assertEquals(2, CrmSupport.rows(list));
    }

    @Test
    public void customerCard_opensItsCallLog() throws Exception {
        TeleMarketActivity tele = openToDial();
        ListView list = (ListView) tele.findViewById(R.id.lv_tele_market);
        // The real item id is passed so the click reaches the card for the first row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent card = shadowOf(tele).getNextStartedActivity();
        TeleCustomerDetailActivity detail = Robolectric.buildActivity(TeleCustomerDetailActivity.class, card).setup().get();
        assertEquals("Chen Jie", ((TextView) detail.findViewById(R.id.tv_person_name)).getText().toString());

        detail.findViewById(R.id.rl_record).performClick();
        Intent log = shadowOf(detail).getNextStartedActivity();
        TeleMarketCallLogActivity calls = Robolectric.buildActivity(TeleMarketCallLogActivity.class, log).setup().get();
        final ListView logs = (ListView) calls.findViewById(R.id.lv_telemarket_call_log);
        // the one seeded call to Chen Jie, under its date header
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows: the single seeded call and its date header.
                return CrmSupport.rows(logs) == 2 ? Boolean.TRUE : null;
            }
        });
    }

    @Test
    public void settings_showDayStatistics_andSwitchOffContinuousDial() throws Exception {
        CrmSupport.home(server, CrmSupport.MEMBER_MOBILE);
        final TeleMarketSettingActivity settings = Robolectric.buildActivity(TeleMarketSettingActivity.class).setup().get();
        // 3 March 2024: one seeded call of 90 seconds
        settings.loadCallRecords(2024, 3, 3);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(settings.conclusionCountView.getText().toString()) ? Boolean.TRUE : null;
            }
        });
        // The expected text comes from the screen's own formatDuration, so the check does not
        // depend on the duration format.
        assertEquals(settings.formatDuration(90), settings.conclusionTimeView.getText().toString());

        ((ToggleButton) settings.findViewById(R.id.tb_dial_mode_continue)).setChecked(false);
        TeleMarketActivity tele = Robolectric.buildActivity(TeleMarketActivity.class).setup().get();
        final ListView list = (ListView) tele.findViewById(R.id.lv_tele_market);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CrmSupport.rows(list) == 2 ? Boolean.TRUE : null;
            }
        });
        assertEquals(View.GONE, tele.findViewById(R.id.tv_continue_call).getVisibility());
        assertFalse(tele.adapter == null);
    }
}
