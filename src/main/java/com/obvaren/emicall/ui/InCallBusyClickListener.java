/*
 * Answers the current call with status code 380 and then finishes the call screen. Nothing happens
 * without a bound SIP service, and a RemoteException from answer skips the finish.
 */
package com.obvaren.emicall.ui;

import android.os.RemoteException;
import android.view.View;

final class InCallBusyClickListener implements View.OnClickListener {

    final InCallActivity activity;

    InCallBusyClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.sipService != null) {
            try {
                activity.sipService.answer(activity.callSession.getCallId(), 380);
                InCallActivity.finishCall(activity);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
