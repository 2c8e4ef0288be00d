/*
 * Answers the incoming call shown on the in-call screen when its answer control is clicked.
 * Through the activity's SIP service binding it accepts the call, swaps the incoming layout for
 * the in-call layout and stops the quit timer. It then checks that the call still exists among the
 * service's sessions, and if it does not, the screen is finished. Nothing happens while the
 * service is unbound.
 */
package com.obvaren.emicall.ui;

import android.os.RemoteException;
import android.view.View;

import com.obvaren.emicall.api.SipCallSession;

final class CallSessionClickListener implements View.OnClickListener {
    final InCallActivity activity;

    CallSessionClickListener(InCallActivity inCallActivity) {
        this.activity = inCallActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean found;
        if (this.activity.sipService == null) {
            return;
        }
        try {
            // 200 is the SIP OK response code; it accepts the call identified by the current
            // session's id.
            this.activity.sipService.answer(this.activity.callSession.getCallId(), 200);
            // The in-call layout replaces the incoming layout.
            this.activity.inCallLayout.setVisibility(View.VISIBLE);
            this.activity.incomingLayout.setVisibility(View.GONE);
            // The timer is cancelled only after a successful answer. If answer throws, the layouts
            // and the timer stay as they were.
            this.activity.quitTimer.cancel();
            // Linear scan for a session whose call id equals the activity's. If callSession is
            // null, no session can match and found stays false.
            SipCallSession[] allSessions = this.activity.sipService.getAllSessions();
            int length = allSessions.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    found = false;
                    break;
                }
                SipCallSession sipCallSession = allSessions[i];
                if (this.activity.callSession == null || this.activity.callSession.getCallId() != sipCallSession.getCallId()) {
                    i++;
                } else {
                    found = true;
                    break;
                }
            }
            if (found) {
                return;
            }
            // Reached when no listed session has the answered call's id, including when
            // callSession is null or the list is empty.
            InCallActivity.finishCall(this.activity);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
