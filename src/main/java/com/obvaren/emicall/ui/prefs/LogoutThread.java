/*
 * Runs logout on a background thread. It unregisters the call service, then waits a short while
 * for the SIP stack to go inactive. After that it wipes the stored SIP profiles and app data,
 * resets a long list of preference keys to their signed-out values, clears the contact cache, and
 * ends by disconnecting and finishing the settings screen. It reaches the activity, the activity's
 * preference store, the app object and the call controller only through the listener that started
 * it, so it works on that activity's shared state.
 */
package com.obvaren.emicall.ui.prefs;

import android.os.Looper;
import android.os.RemoteException;

import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;

final class LogoutThread extends Thread {

    /**
     * The logout click listener that created this thread; every activity access goes through it.
     */
    final PrefsMainLogoutListener listener;

    LogoutThread(PrefsMainLogoutListener  listener, String name) {
        super(name);
        this.listener = listener;
    }
    @Override
    public final void run() {
        listener.activity.prefs.put("initiate_messages", true);
        try {
            // callController is null until the service connection binds and after it disconnects,
            // so unregistering is skipped then. A RemoteException is only printed, and logout
            // carries on.
            if (listener.activity.callController != null) {
                listener.activity.callController.unregister();
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        // Polls every 500 ms while SIP is active and gives up once more than 3000 ms have passed,
        // so the wait lasts at most about seven sleeps (roughly 3.5 s) even if SIP never stops. An
        // interrupted sleep is printed and the loop continues.
        long currentTime = System.currentTimeMillis();
        while (listener.activity.app.isSipActive()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - currentTime > 3000) {
                break;
            }
        }

        // Profiles, databases and the web profile are cleared only after the unregister call and
        // the wait, so the service is told to unregister before the data it used is removed.
        DBHelper.getInstance().clearSipProfiles();
        DBHelper.getInstance().clearAllData(false);
        WebUrlManager.getInstance().setProfile((SipProfile) null);

        // Resets the preferences. Credential, server and sync keys become null. Download and setup
        // flags go back to first-run values. Sync markers become "0" or "-1". Alarm intervals
        // become "5".
        listener.activity.app.setCallbackNo("");
        listener.activity.prefs.put("username", null);
        listener.activity.prefs.put("password", null);
        listener.activity.prefs.put("server", null);
        listener.activity.prefs.put("port", null);
        listener.activity.prefs.put("mt_server_sync_timestamp", null);
        listener.activity.prefs.put("mt_server_sync_timestamp_temp", null);
        listener.activity.prefs.put("SYNC_ID", null);
        listener.activity.prefs.put("super_ip", null);
        listener.activity.prefs.put("ep_id", null);
        listener.activity.prefs.put("esndisplay", null);
        listener.activity.prefs.put("super_id", null);
        listener.activity.prefs.put("super_port", null);
        listener.activity.prefs.put("super_name", null);
        listener.activity.prefs.put("emicall_token", null);
        listener.activity.prefs.put("EMI_CLEAR_ALL", null);
        listener.activity.prefs.put("ENTERPRISE_STATE_CHANGED", null);
        listener.activity.prefs.put("HAS_SET", null);
        listener.activity.prefs.put("IS_SUPER_IP", false);
        listener.activity.prefs.put("contacts_download_finish", false);
        listener.activity.prefs.put("all_images_downloaded", false);
        listener.activity.prefs.put("has_been_quit", true);
        listener.activity.prefs.put("initiate_messages", true);
        listener.activity.prefs.put("customers_downloaded", false);
        listener.activity.prefs.put("customer_event_downloaded", false);
        listener.activity.prefs.put("version_toast", 0);
        listener.activity.prefs.put("emi_first_run", true);
        listener.activity.prefs.put("set_call_mode", 0);

        listener.activity.prefs.put("tele_market_last_update_time", "-1");
        listener.activity.prefs.put("tele_market_last_sync_id", "0");

        listener.activity.prefs.put("app_sync_upgrade_id", "0");
        listener.activity.prefs.put("app_sync_last_time", "0");
        listener.activity.prefs.put("join_video_meeting_persons", 0);
        listener.activity.prefs.put("outside_check_count", null);
        listener.activity.prefs.put("outside_check_in_current_date", null);
        listener.activity.prefs.put("tele_conference_control_apply", true);
        listener.activity.prefs.put("EMI_CALL_GUIDE", true);
        listener.activity.prefs.put("start_alarm_interval", "5");
        listener.activity.prefs.put("end_alarm_interval", "5");
        listener.activity.prefs.put("hide_contacts_download_finish", false);
        listener.activity.prefs.put("disable_choose_call_way", 0);
        listener.activity.prefs.put("set_call_mode_bakup", 0);
        listener.activity.prefs.put("SHOW_VISIBLE_APP_SETTINGS", false);
        ContactCache.getInstance().clearCache();

        // A plain Thread has no Looper, so one is prepared here before disconnectAndExit and
        // finish run on this thread. Looper.loop() then blocks and keeps the thread handling
        // messages until that looper is quit.
        Looper.prepare();
        PrefsMainActivity.disconnectAndExit(listener.activity);
        listener.activity.finish();
        Looper.loop();
    }
}
