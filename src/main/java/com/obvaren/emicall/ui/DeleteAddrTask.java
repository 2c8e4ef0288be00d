package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;

import java.util.TimerTask;

/**
 * Timer job that deletes one company place, then reloads the places (LoadAddrsTask, message 5)
 * when the server accepted it, or reports the failure as message 3.
 */
final class DeleteAddrTask extends TimerTask {
    final CheckInModifyActivity activity;
    final String addrId;

    DeleteAddrTask(final CheckInModifyActivity activity, final String addrId) {
        this.activity = activity;
        this.addrId = addrId;
    }

    @Override
    public final void run() {
        final String result = WebService.getInstance(activity.getApplicationContext()).deleteCompanyAddr(addrId);
        // Only the reply "0" counts as accepted. Any other reply, null included, is reported as
        // message 3.
        if ("0".equals(result)) {
            // Called with run() and not scheduled, so the reload follows the delete on this same
            // timer thread.
            new LoadAddrsTask(activity, "delete").run();
        } else {
            final Message msg = activity.uiHandler.obtainMessage(3);
            activity.uiHandler.sendMessage(msg);
        }
    }
}
