/*
 * Binds the in-call screen to the SIP service and, once connected, places the pending call. If the
 * activity holds no current session, it first hangs up every session the service already has. It
 * then builds the callee address with an enterprise suffix and starts a conference-room call, or a
 * direct call in voice test mode. Disconnecting clears sipService, which the click listeners check
 * before calling it.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.utils.Logger;

final class InCallServiceConnection implements ServiceConnection {

    final InCallActivity activity;

    InCallServiceConnection(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.sipService = SipService2.Stub.asInterface(service);
        Logger.info("InCallActivity", "onServiceConnected!");
        try {
            // Existing sessions are hung up only while callSession is still null; an empty array
            // skips the loop.
            SipCallSession[] sessions = activity.sipService.getAllSessions();
            if (sessions.length > 0) {
                int sessionCount = sessions.length;
                for (int i = 0; i < sessionCount; i++) {
                    SipCallSession session = sessions[i];
                    if (activity.callSession == null) {
                        InCallActivity.hangUpSession(activity, session.getCallId());
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (EmiCallApplication.getCurrentSipProfile() != null) {
            // A call is placed only with a current SIP profile, no adopted session, no user
            // hang-up and a non-null callee number.
            if (activity.callSession == null && !activity.userHangUp) {
                try {
                    if (activity.calleeNumber != null) {
                        // Append the enterprise id as eight hex digits to the callee number
                        String calleeNumber = activity.calleeNumber;
                        if (InCallActivity.hasCachedContact(activity.calleeNumber)) {
                            // Example: callee "1001" with enterprise id "255" becomes
                            // "1001_000000ff". A non-numeric id throws NumberFormatException,
                            // which the RemoteException handler does not catch.
                            calleeNumber = calleeNumber + "_" + String
                                .format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
                        } else {
                            // Otherwise the suffix comes from the enterprise id that the contact's
                            // n_esnhead maps to; a contact missing from the cache leaves the
                            // number without a suffix.
                            ContactItem contactItem = ContactCache.getInstance()
                                .getContactByKey(activity.calleeNumber);
                            if (contactItem != null) {
                                String calleeDomain = WebGroupInfo.getInstance()
                                    .getEidByEsnhead(contactItem.n_esnhead);
                                calleeNumber = calleeNumber + "_" + String
                                    .format("%08x", Integer.parseInt(calleeDomain));
                            }
                        }

                        InCallActivity.prepareCallState(activity);
                        if (!activity.voiceTestMode) {
                            // Both branches dial the same suffixed number with the current
                            // profile's id narrowed to int.
                            activity.sipService.makeRoomCall("conf", calleeNumber,
                                (int) EmiCallApplication.getCurrentSipProfile().id);
                        } else {
                            activity.sipService.callNumber(calleeNumber,
                                (int) EmiCallApplication.getCurrentSipProfile().id);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.sipService = null;
    }
}
