/*
 * Runs automatic registration off the UI thread. It builds a profile from the received SMS and
 * keeps it in the static RegCodeActivity.currentProfile. Only if saving that profile succeeds does
 * it start SIP, store the download server URL and start the login timer.
 */
package com.obvaren.emicall.ui.wizards;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.ServerUtils;

final class AutoRegisterThread extends Thread {

    final RegCodeActivity activity;

    AutoRegisterThread(RegCodeActivity activity, String args0) {
        super(args0);
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.info("RegCodeActivity", "autoRegister()..., ");
        try {
            // Any failure is printed and swallowed, so currentProfile keeps whatever value it
            // already held, which may be an earlier non-null profile.
            RegCodeActivity.currentProfile = activity.getProfileFromSms();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (RegCodeActivity.currentProfile != null) {
            if (activity.saveAccount(RegCodeActivity.currentProfile)) {
                activity.startSip();
                // The same server domain used for SIP is stored as "download_server_url" for later
                // downloads.
                String url = ServerUtils.getServerDomain(activity, activity.prefs);
                activity.prefs.put("download_server_url", url);
                activity.startLoginTimer();
            }
        }
    }
}
