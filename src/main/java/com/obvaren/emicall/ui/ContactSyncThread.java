/*
 * Starts a contact sync off the calling thread, using the home activity's application object and
 * the request parameters gathered by the CLEAR_ACCOUNT branch of HomeActionReceiver.
 */
package com.obvaren.emicall.ui;

import android.content.Context;

import java.util.List;

import com.obvaren.emicall.service.SyncServiceHelper;

final class ContactSyncThread extends Thread {

    ContactSyncThread(HomeActionReceiver homeactionreceiver, List list) {
        this.receiver = homeactionreceiver;
        this.params = list;
    }

    @Override
    public final void run() {
        Context context = this.receiver.home.getApplicationContext();
        // startSyncWithParams runs on this new thread, so the receiver's onReceive returns without
        // waiting for the sync.
        SyncServiceHelper.getInstance(context).startSyncWithParams(this.receiver.home.app, this.params);
    }

    final List params;
    final HomeActionReceiver receiver;
}
