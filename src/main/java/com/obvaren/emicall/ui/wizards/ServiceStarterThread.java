/*
 * Starts the SIP service off the UI thread. The intent is limited to this app's package, which
 * makes it explicit as newer Android versions require for services, and it passes RegCodeActivity
 * as the "outgoing_activity" component.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.ComponentName;
import android.content.Intent;

final class ServiceStarterThread extends Thread {

    final RegCodeActivity activity;

    ServiceStarterThread(RegCodeActivity activity, String args0) {
        super(args0);
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("com.obvaren.emicall.service.SipService");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("outgoing_activity", new ComponentName(activity,
                RegCodeActivity.class));
        activity.startService(intent);
    }
}
