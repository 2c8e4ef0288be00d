/*
 * Rejects the current call by hanging it up with code 0 and records 603 as its last status before
 * finishCall runs. It does nothing without a bound service, and a RemoteException from hangup
 * skips both later steps.
 */
package com.obvaren.emicall.ui;

import android.os.RemoteException;
import android.view.View;

final class InCallRejectClickListener implements View.OnClickListener {

    final InCallActivity activity;

    InCallRejectClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.sipService != null) {
            try {
                activity.sipService.hangup(activity.callSession.getCallId(), 0);
                activity.callSession.setLastStatusCode(603);
                InCallActivity.finishCall(activity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
