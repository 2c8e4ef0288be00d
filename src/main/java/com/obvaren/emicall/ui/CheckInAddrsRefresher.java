/*
 * Reloads the check-in address list into the activity in the background and records in
 * addressExists whether the server returned a list. Unlike CheckInAddrsLoader it sends no message,
 * so callers must read these fields themselves afterwards.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

final class CheckInAddrsRefresher implements Runnable {
    final CheckInActivity activity;

    CheckInAddrsRefresher(final CheckInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.info("CheckInActivity", "getCheckinAddrs(), Thread is runing... ");
        activity.addressList = WebService
                .getInstance(activity.getApplicationContext()).getCheckinAddrs();
        // An empty but non-null list still counts as existing.
        if (activity.addressList != null) {
            Logger.info("CheckInActivity", "getCheckinAddrs(), mAddrs size:"
                    + activity.addressList.size());
            activity.addressExists = true;
        } else {
            Logger.info("CheckInActivity", "getCheckinAddrs(), mAddrs size: 0 ");
            activity.addressList = null;
            activity.addressExists = false;
        }
    }
}
