/*
 * Reloads the company's check-in addresses into the manager activity on a timer thread, then sends
 * empty message 1. Its handler refreshes the list and decides whether the add screen may open.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

import java.util.TimerTask;

final class RefreshAddrsTask extends TimerTask {
    final CheckInManagerActivity activity;

    RefreshAddrsTask(final CheckInManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.info("CheckInManagerActivity", "refreshTask(), Thread is runing... ");
        // Clearing before replacement empties the old list object for anyone still holding it.
        if (activity.addrList != null) {
            activity.addrList.clear();
        }
        activity.addrList = WebService
                .getInstance(activity.getApplicationContext()).getCheckinAddrs();
        if (activity.addrList != null) {
            Logger.info("CheckInManagerActivity", "refreshTask(), mAddrs size:"
                    + activity.addrList.size());
        } else {
            Logger.info("CheckInManagerActivity", "refreshTask(), mAddrs size: 0 ");
            activity.addrList = null;
        }
        activity.handler.sendEmptyMessage(1);

    }
}
