/*
 * Finishes the splash activity when the exit_application broadcast arrives, so a global exit also
 * closes the splash screen; any other action is ignored.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SplashExitReceiver extends BroadcastReceiver {
    final SplashActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("exit_application"))
            activity.finish();
    }

    SplashExitReceiver(SplashActivity splashactivity) {
        super();
        activity = splashactivity;
    }
}
