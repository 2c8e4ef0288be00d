/*
 * Reloads the check-in address list after a successful add or edit and posts message 5 carrying
 * the original mode. CheckInModifyHandler uses it to show the matching success toast and open the
 * manager screen with the new list.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

import java.util.TimerTask;

final class LoadAddrsTask extends TimerTask {
    final CheckInModifyActivity activity;
    final String mode;

    LoadAddrsTask(final CheckInModifyActivity activity, final String mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Logger.info("CheckInModifyActivity", "getCheckinAddrs(), Thread is runing... ");
        // The old list is cleared in place before the reference is replaced, so any other holder
        // of that same list object sees it empty too.
        if (activity.addrList != null) {
            activity.addrList.clear();
        }
        activity.addrList = WebService
                .getInstance(activity.getApplicationContext()).getCheckinAddrs();
        final Message msg = new Message();
        msg.what = 5;
        // Both branches send the mode; only whether addrList is null tells the handler which
        // screen to open.
        if (activity.addrList != null) {
            Logger.info("CheckInModifyActivity", "getCheckinAddrs(), mAddrs size:"
                    + activity.addrList.size());
            msg.obj = mode;
        } else {
            Logger.info("CheckInModifyActivity", "getCheckinAddrs(), mAddrs size: 0 ");
            activity.addrList = null;
            msg.obj = mode;
        }
        activity.uiHandler.sendMessage(msg);
    }
}
