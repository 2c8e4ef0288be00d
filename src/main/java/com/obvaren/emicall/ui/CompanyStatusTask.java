/*
 * Deletes one company check-in address by id on a timer thread and posts the server's reply string
 * to the manager handler as message 0. There a reply of "0" shows the removal-success toast.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;

import java.util.TimerTask;

final class CompanyStatusTask extends TimerTask {
    final CheckInManagerActivity activity;
    final String companyId;

    CompanyStatusTask(final CheckInManagerActivity activity,
            final String companyId) {
        this.activity = activity;
        this.companyId = companyId;
    }

    @Override
    public final void run() {
        final String result = WebService
                .getInstance(activity.getApplicationContext()).deleteCompanyAddr(
                        companyId);
        final Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        activity.handler.sendMessage(msg);
    }
}
