/*
 * Runs on the Timer's thread: clears the "has_been_quit" preference, then asks RegCodeActivity to
 * open the dialer if registered.
 */
package com.obvaren.emicall.ui.wizards;

import java.util.TimerTask;

final class ResetQuitFlagTask extends TimerTask {

    final RegCodeActivity activity;

    ResetQuitFlagTask(RegCodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.prefs.put("has_been_quit", false);
        activity.startDialerIfRegistered();
    }
}
