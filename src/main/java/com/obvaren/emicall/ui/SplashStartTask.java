/*
 * Calls the splash activity's onSplashTimeout when its Timer fires; this runs on the Timer's
 * thread, not the main thread.
 */
package com.obvaren.emicall.ui;

import java.util.TimerTask;

final class SplashStartTask extends TimerTask {
    final SplashActivity activity;

    @Override
    public final void run() {
        activity.onSplashTimeout();
    }

    SplashStartTask(SplashActivity splashactivity) {
        super();
        activity = splashactivity;
    }
}
