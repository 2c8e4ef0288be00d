/*
 * Logs the account out in the background after a failed contact download. It broadcasts a logout,
 * waits briefly for SIP to go inactive, and then clears stored SIP profiles, all app data, the web
 * profile and the saved login and sync preferences. Finally it quits through the home activity.
 * The steps run in that order so that data is wiped only after the logout has had its chance to
 * take effect.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Looper;

import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.account.WebUrlManager;

final class LogoutThread extends Thread{

    final ExitDialogConfirmListener exitDialogConfirmListener;

    LogoutThread(ExitDialogConfirmListener listener, String threadName) {
        super(threadName);
        exitDialogConfirmListener = listener;
    }

    @Override
    public void run() {
        // initiate_messages is written through a new PreferenceStore before the broadcast and
        // again through the home wrapper below.
        PreferenceStore storeProvider = new PreferenceStore(exitDialogConfirmListener.home);
        storeProvider.put("initiate_messages", true);
        Intent inn = new Intent("account_log_out");
        exitDialogConfirmListener.home.sendBroadcast(inn);
        long lastTime = System.currentTimeMillis();
        // wait at most 3 seconds for the logout to take effect
        while(exitDialogConfirmListener.home.app.isSipActive()) {
        	// The loop polls every 500 ms. It exits when SIP becomes inactive or when more than
        	// 3000 ms have passed after a sleep, so it can run one sleep past three seconds.
        	try {
        		Thread.sleep(500);
        	} catch (InterruptedException e) {
        		// An interrupt is only logged; the loop keeps polling until its time check ends
        		// it.
        		e.printStackTrace();
        	}
        	long now = System.currentTimeMillis();
        	if (now - lastTime > 3000) break; 
        }
        DBHelper.getInstance();
        // Clearing runs after the wait so the SIP stack is, where possible, already inactive when
        // its profiles are removed.
        DBHelper.clearSipProfiles();
        DBHelper.getInstance();
        DBHelper.clearAllData(false);
        WebUrlManager.getInstance().setProfile((SipProfile)null);
        
        // Login, server and sync keys are set to null. The download flags are reset to false and
        // has_been_quit to true, so the next launch starts as a fresh account.
        exitDialogConfirmListener.home.prefProviderWrapper.put("username", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("password", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("server", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("port", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("SYNC_ID", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("super_ip", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("ep_id", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("esndisplay", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("super_id", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("super_port", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("super_name", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("emicall_token", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("HAS_SET", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("IS_SUPER_IP", false);
        exitDialogConfirmListener.home.prefProviderWrapper.put("contacts_download_finish", false);
        exitDialogConfirmListener.home.prefProviderWrapper.put("all_images_downloaded", false);
        exitDialogConfirmListener.home.prefProviderWrapper.put("has_been_quit", true);
        exitDialogConfirmListener.home.prefProviderWrapper.put("initiate_messages", true);
        exitDialogConfirmListener.home.prefProviderWrapper.put("customers_downloaded", false);
        exitDialogConfirmListener.home.prefProviderWrapper.put("customer_event_downloaded", false);
        exitDialogConfirmListener.home.prefProviderWrapper.put("EMI_CLEAR_ALL", null);
        exitDialogConfirmListener.home.prefProviderWrapper.put("ENTERPRISE_STATE_CHANGED", null);
        // Looper.prepare gives this worker thread a message queue, so any Handler or Toast created
        // on it during disconnectAndQuit has a Looper. Looper.loop then blocks this thread until
        // that Looper is quit.
        Looper.prepare();
        exitDialogConfirmListener.home.disconnectAndQuit();
        exitDialogConfirmListener.home.finish();
        Looper.loop();
    }
}
