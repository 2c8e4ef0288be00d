/*
 * Reacts to call-related broadcasts for the in-call screen, switching on the intent action.
 * Call-state changes replace the activity's current session and keep the proximity wake lock in
 * step with local hold. In most states, a session whose call id differs from the current one is
 * hung up. Transaction codes refresh the call timer or show toasts. Registration, connectivity,
 * failure and transfer events redial, reconnect, clean up or finish the call through the
 * activity's static helpers, sharing flags such as localHangupPending, inviteSent and running.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.Timer;

final class InCallCallStateReceiver extends BroadcastReceiver {

    final InCallActivity activity;

    InCallCallStateReceiver(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("InCallActivity", "On receive Action:" + action);
        if (action.equals("com.service.CALL_CHANGED")) {
            Bundle extra = intent.getExtras();
            SipCallSession sessionInfo = (SipCallSession)extra.getParcelable("call_info");
            int callState = sessionInfo.getCallState();
            Logger.info("InCallActivity", "Get call state:" + callState);
            switch (callState) {
                case 1:
                    // With no current session, or with a matching call id, the reported session is
                    // adopted; a different id while a session is current is hung up instead.
                    if (activity.callSession != null && activity.callSession.getCallId() != sessionInfo.getCallId()) {
                        InCallActivity.hangUpSession(activity, sessionInfo.getCallId());
                    } else {
                        activity.callSession = sessionInfo;
                        // The wake lock is released while the call is held locally and acquired
                        // otherwise; the isHeld checks stop a lock from being acquired or released
                        // twice.
                        if (activity.proximityWakeLock != null) {
                            if (activity.callSession.isLocalHeld()) {
                                if (activity.proximityWakeLock.isHeld()) {
                                    activity.proximityWakeLock.release();
                                }
                            } else if (!activity.proximityWakeLock.isHeld()) {
                                activity.proximityWakeLock.acquire();
                            }
                        }
                    }
                    break;
                case 2:
                case 3:
                    // These two states only refresh the current session; a report for another
                    // call, or one with no current session, is ignored rather than hung up.
                    if (activity.callSession != null && activity.callSession.getCallId() == sessionInfo.getCallId()) {
                        activity.callSession = sessionInfo;
                        if (activity.proximityWakeLock != null) {
                            if (activity.callSession.isLocalHeld()) {
                                if (activity.proximityWakeLock.isHeld()) {
                                    activity.proximityWakeLock.release();
                                }
                            } else if (!activity.proximityWakeLock.isHeld()) {
                                activity.proximityWakeLock.acquire();
                            }
                        }
                    }
                    break;
                case 4:
                    if (activity.callSession != null && activity.callSession.getCallId() != sessionInfo.getCallId()) {
                        InCallActivity.hangUpSession(activity, sessionInfo.getCallId());
                    } else {
                        activity.callSession = sessionInfo;
                        if (activity.proximityWakeLock != null) {
                            if (activity.callSession.isLocalHeld()) {
                                if (activity.proximityWakeLock.isHeld()) {
                                    activity.proximityWakeLock.release();
                                }
                            } else if (!activity.proximityWakeLock.isHeld()) {
                                activity.proximityWakeLock.acquire();
                            }
                        }
                    }
                    break;
                case 5:
                    if (activity.callSession != null && activity.callSession.getCallId() != sessionInfo.getCallId()) {
                        InCallActivity.hangUpSession(activity, sessionInfo.getCallId());
                    } else {
                        // localHangupPending stays true from here until the state-6 branch clears
                        // it, and while it is true a registration change does not redial.
                        activity.localHangupPending = true;
                        activity.callSession = sessionInfo;
                        // The call log id is the connect time in milliseconds.
                        activity.callLogId = System.currentTimeMillis();
                        activity.inCallLayout.setVisibility(View.VISIBLE);
                        activity.incomingLayout.setVisibility(View.GONE);
                        InCallActivity.showCallConnected(activity);
                        activity.speakerButton.setClickable(true);
                        InCallActivity.refreshCallTimer(activity);
                        activity.lastDtmfTime = System.currentTimeMillis();
                        if (activity.proximityWakeLock != null &&
                                !activity.proximityWakeLock.isHeld()) {
                            activity.proximityWakeLock.acquire();
                        }

                        // In voice test mode, each arrival of this state starts a new Timer that
                        // ticks every second from now.
                        if (activity.voiceTestMode) {
                            Timer timer2 = new Timer();
                            timer2.schedule(activity.new DurationTimerTask(), 0L, 1000L);
                        }
                    }
                    break;
                case 6:
                    // Ignored after a user hang-up or when no session is current; the inner null
                    // check repeats the outer one.
                    if (!activity.userHangUp && activity.callSession != null) {
                        if (activity.callSession != null && activity.callSession.getCallId() != sessionInfo.getCallId()) {
                            InCallActivity.hangUpSession(activity, sessionInfo.getCallId());
                        } else {
                            activity.callSession = sessionInfo;
                            // Clearing the flag means a later registration change with a valid
                            // profile calls dialCall again.
                            activity.localHangupPending = false;
                            InCallActivity.finishCall(activity);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (action.equals("com.service.CALL_TSX_INFO")) {
            Bundle extras = intent.getExtras();
            int code = extras.getInt("call_tsx_info");
            String msg = extras.getString("call_tsx_info_reason");
            if (activity.nameText.getText().equals("")) {
                InCallActivity.fillNameText(activity);
            }
            // Codes other than those listed change nothing beyond the name fill above.
            switch (code) {
                case 1:
                    InCallActivity.refreshCallTimer(activity);
                    return;
                case 3:
                    InCallActivity.refreshCallTimer(activity);
                    return;
                case 5:
                    // A code 5 with no reason is dropped without a toast.
                    if (msg != null) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        return;
                    }
                case 881:
                    Toast.makeText(activity, activity.getString(R.string.response_881),
                        Toast.LENGTH_SHORT).show();
                    return;
                case 0:
                    // While remoteAnswered is false, each code 0 reloads the session contact list
                    // from SessionInfo and starts another one-second duration timer; the timer
                    // display is refreshed either way.
                    if (!activity.remoteAnswered) {
                        activity.sessionContacts.clear();
                        activity.sessionContacts.addAll(SessionInfo.getInstance().getList());
                        InCallActivity.updateSessionList(activity);
                        Timer timer = new Timer();
                        timer.schedule(activity.new DurationTimerTask(), 0L, 1000L);
                    }
                    InCallActivity.refreshCallTimer(activity);
                    return;
            }
        } else if (action.equals("com.service.REGISTRATION_CHANGED")) {
            // Without a current session there is no account id to check.
            if (activity.callSession == null) {
                Logger.error("InCallActivity", "Current call is inValid");
                return;
            }
            SipProfileState profileState = null;
            // A RemoteException leaves the state null, so no redial happens.
            try {
                profileState = activity.sipService.getProfileState((int) activity.callSession.getAccountId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Redial needs a profile valid for calls and localHangupPending false, which holds
            // before state 5 arrives and after state 6 clears it.
            if (profileState != null && profileState.isValidForCall() &&
                    !activity.localHangupPending) {
                activity.dialCall();
            }
        } else if (action.equals("com.phone.action.INCOMING_CALL")) {
            String phoneNumber = intent.getStringExtra("incoming_number");
            // Incoming calls are ignored while logPending is set.
            if (!activity.logPending) {
                InCallActivity.onIncomingCall(activity, phoneNumber);
            }
        } else if (action.equals("monitor_quality")) {
            // A missing quality extra reads as 0.
            int quality = intent.getIntExtra("quality", 0);
            InCallActivity.updateCallQuality(activity, quality);
        } else if (action.equals("com.obvaren.emicall.action.CALL_FAILED")) {
            // Failure handling runs in this order: the activity's failure hook, a toast, the flag
            // reset, then finish.
            InCallActivity.onCallFailed(activity);
            Toast.makeText(activity, activity.getString(R.string.call_fail), Toast.LENGTH_SHORT)
                .show();
            InCallActivity.resetCallFlags(activity);
            InCallActivity.finishCall(activity);
        } else if (action.equals("exit_call")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.ongoing_call),
                Toast.LENGTH_SHORT).show();
            InCallActivity.resetCallFlags(activity);
            InCallActivity.finishCall(activity);
        } else if (action.equals("transfer_failed")) {
            // Cleanup and UI reset run only if an invite was sent; the toast also needs
            // callFinishing.
            if (activity.inviteSent) {
                if (activity.callFinishing) {
                    Toast.makeText(activity, activity.getString(R.string.transfer_failed),
                        Toast.LENGTH_SHORT).show();
                }
                InCallActivity.onTransferCleanup(activity);
                InCallActivity.resetCallUi(activity);
            }
            int code = intent.getIntExtra("code", 0);
            // Code 603 gets its own toast whether or not an invite was sent; a missing code reads
            // as 0 and shows nothing.
            if (code == 603) {
                Toast.makeText(activity, activity.getString(R.string.response_603),
                    Toast.LENGTH_SHORT).show();
            }
            if (activity.sessionContacts.size() == 2 && !activity.voiceTestMode) {
                boolean canCall = activity.canCall;
            }
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // A null network info means there is no connection.
            if (CallUtils.getNetworkInfo(context) == null) {
                // Once an invite was sent the call is finished at once; otherwise at most one wait
                // thread is started.
                if (activity.inviteSent) {
                    InCallActivity.finishCall(activity);
                } else if (!activity.running) {
                    // running is set before the thread starts, so repeated loss broadcasts start
                    // no more threads. Clearing it when the network returns ends the thread's
                    // loop.
                    activity.running = true;
                    (new ReconnectWaitThread(this)).start();
                }
            } else {
                activity.running = false;
                // Every connectivity broadcast that finds a network reconnects, including one with
                // no earlier loss.
                InCallActivity.reconnectCall(activity);
            }
        }
    }
}
