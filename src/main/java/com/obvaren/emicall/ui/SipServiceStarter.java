/*
 * Starts the SIP service from a named thread. It uses an action intent limited to this app's own
 * package, carrying the home screen's component as the "outgoing_activity" extra.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.Intent;

final class SipServiceStarter extends Thread {

    final EmiSipHome home;

    SipServiceStarter(EmiSipHome emiSipHome, String s)
    {
        super(s);
        home = emiSipHome;
    }

    @Override
    public final void run()
    {
        Intent intent = new Intent("com.obvaren.emicall.service.SipService");
        // Setting the package makes the action resolve only to a service inside this app.
        intent.setPackage(home.getPackageName());
        intent.putExtra("outgoing_activity", new ComponentName(home, com.obvaren.emicall.ui.EmiSipHome.class));
        home.startService(intent);
    }
}
