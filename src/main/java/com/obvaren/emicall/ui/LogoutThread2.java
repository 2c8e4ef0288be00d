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
        (new PreferenceStore(home)).setBoolean("initiate_messages", true);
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
            if (System.currentTimeMillis() - l > 3000L)
                break;
        }
        DBHelper.getInstance().clearSipProfiles();
        DBHelper.getInstance().clearAllData(false);
        WebUrlManager.getInstance().setProfile((SipProfile) null);
        home.prefProviderWrapper.setString("username", null);
        home.prefProviderWrapper.setString("password", null);
        home.prefProviderWrapper.setString("server", null);
        home.prefProviderWrapper.setString("port", null);
        home.prefProviderWrapper.setString("SYNC_ID", null);
        home.prefProviderWrapper.setString("super_ip", null);
        home.prefProviderWrapper.setString("ep_id", null);
        home.prefProviderWrapper.setString("esndisplay", null);
        home.prefProviderWrapper.setString("super_id", null);
        home.prefProviderWrapper.setString("super_port", null);
        home.prefProviderWrapper.setString("super_name", null);
        home.prefProviderWrapper.setString("emicall_token", null);
        home.prefProviderWrapper.setString("HAS_SET", null);
        home.prefProviderWrapper.setBoolean("IS_SUPER_IP", false);
        home.prefProviderWrapper.setBoolean("contacts_download_finish", false);
        home.prefProviderWrapper.setBoolean("all_images_downloaded", false);
        home.prefProviderWrapper.setBoolean("has_been_quit", true);
        home.prefProviderWrapper.setBoolean("initiate_messages", true);
        home.prefProviderWrapper.setBoolean("customers_downloaded", false);
        home.prefProviderWrapper.setBoolean("customer_event_downloaded", false);
        home.prefProviderWrapper.setString("EMI_CLEAR_ALL", null);
        home.prefProviderWrapper.setString("ENTERPRISE_STATE_CHANGED", null);
        Looper.prepare();
        home.disconnectAndQuit();
        home.finish();
        Looper.loop();
    }
}
