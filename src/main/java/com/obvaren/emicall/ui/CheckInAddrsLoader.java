/*
 * Fetches the company's check-in addresses on a background thread and stores them in the
 * activity's shared addressList field. It then hands the same list to the activity handler as
 * message 9 so the UI can use it.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

final class CheckInAddrsLoader implements Runnable {
    final CheckInActivity activity;

    CheckInAddrsLoader(final CheckInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.info("CheckInActivity", "getCheckinAddrs(), Thread is runing... ");
        activity.addressList = WebService
                .getInstance(activity.getApplicationContext()).getCheckinAddrs();
        final Message msg = new Message();
        msg.what = 9;
        // A null reply goes on as a null message object, so the handler receives null rather than
        // an empty list.
        if (activity.addressList != null) {
            Logger.info("CheckInActivity", "getCheckinAddrs(), mAddrs size:"
                    + activity.addressList.size());
            msg.obj = activity.addressList;
        } else {
            Logger.info("CheckInActivity", "getCheckinAddrs(), mAddrs size: 0 ");
            activity.addressList = null;
            msg.obj = activity.addressList;
        }
        activity.handler.sendMessage(msg);
    }
}
