/*
 * Hangs up the activity's current session and then saves the call log; callSession must be
 * non-null whenever this runs.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.utils.Logger;

final class InCallHangUpRunnable implements Runnable {

    final InCallActivity activity;

    InCallHangUpRunnable(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger.info("InCallActivity", "Hang up Call actually!");
        InCallActivity.hangUpSession(activity, activity.callSession.getCallId());
        activity.saveCallLog();
    }
}
