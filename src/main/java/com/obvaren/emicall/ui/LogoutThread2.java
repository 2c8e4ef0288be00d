/*
 * Logs the account out on a worker thread. It broadcasts "account_log_out", waits briefly for SIP
 * to stop, then wipes the SIP profiles and stored data and clears the current profile. It then
 * nulls the login, server and enterprise preferences, resets the download and state flags, and
 * finally shuts EmiSipHome down. The data wipe runs after the wait whether or not SIP has actually
 * stopped.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Looper;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.PreferenceStore;

final class LogoutThread2 extends Thread {

    final EmiSipHome home;

    LogoutThread2(EmiSipHome emiSipHome1)
    {
        super();
        home = emiSipHome1;
    }

    @Override
    public final void run()
    {
        long l;
        (new PreferenceStore(home)).put("initiate_messages", true);
        Intent intent = new Intent("account_log_out");
        home.sendBroadcast(intent);
        l = System.currentTimeMillis();
        // Wait at most about 3 seconds while the SIP side is still active
        while (home.app.isSipActive())
        {
            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // The check comes after each 500 ms sleep, so an active SIP side is waited on for up
            // to about 3.5 s. At 3000 ms the difference is not yet over 3000, so one more sleep
            // follows and the loop breaks at 3500 ms. An interrupt is only printed, and the loop
            // continues.
            if (System.currentTimeMillis() - l > 3000L)
                break;
        }
        DBHelper.getInstance().clearSipProfiles();
        DBHelper.getInstance().clearAllData(false);
        WebUrlManager.getInstance().setProfile((SipProfile) null);
        home.prefProviderWrapper.put("username", null);
        home.prefProviderWrapper.put("password", null);
        home.prefProviderWrapper.put("server", null);
        home.prefProviderWrapper.put("port", null);
        home.prefProviderWrapper.put("SYNC_ID", null);
        home.prefProviderWrapper.put("super_ip", null);
        home.prefProviderWrapper.put("ep_id", null);
        home.prefProviderWrapper.put("esndisplay", null);
        home.prefProviderWrapper.put("super_id", null);
        home.prefProviderWrapper.put("super_port", null);
        home.prefProviderWrapper.put("super_name", null);
        home.prefProviderWrapper.put("emicall_token", null);
        home.prefProviderWrapper.put("HAS_SET", null);
        // Identity and server keys are set to null, while the flags below are set to fixed boolean
        // values.
        home.prefProviderWrapper.put("IS_SUPER_IP", false);
        home.prefProviderWrapper.put("contacts_download_finish", false);
        home.prefProviderWrapper.put("all_images_downloaded", false);
        home.prefProviderWrapper.put("has_been_quit", true);
        home.prefProviderWrapper.put("initiate_messages", true);
        home.prefProviderWrapper.put("customers_downloaded", false);
        home.prefProviderWrapper.put("customer_event_downloaded", false);
        home.prefProviderWrapper.put("EMI_CLEAR_ALL", null);
        home.prefProviderWrapper.put("ENTERPRISE_STATE_CHANGED", null);
        // Prepares a Looper on this worker thread before the shutdown calls. Looper.loop then
        // keeps the thread processing its message queue until that looper is quit.
        Looper.prepare();
        home.disconnectAndQuit();
        home.finish();
        Looper.loop();
    }
}
