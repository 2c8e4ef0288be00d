/*
 * Queue task that looks up the call session for a call id and hands it to the receiver's handler
 * as the object of a message with what code 3.
 */
package com.obvaren.emicall.sipevents;

import android.os.Message;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class ZrtpInfoUpdateTask extends SipService.ServiceTask {
    final UaStateReceiver receiver;
    final int callId;

    ZrtpInfoUpdateTask(UaStateReceiver receiver, int callId) {
        this.receiver = receiver;
        this.callId = callId;
    }

    @Override
    public final void execute() {
        Logger.info("UAStateReceiver", "task updateZrtpInfos");
        SipCallSession sipCallSession = receiver.findCallSession(callId);
        // obtainMessage takes a Message from the handler's pool, and the session goes in as its
        // obj without any check.
        Message msg = receiver.handler.obtainMessage(3, sipCallSession);
        receiver.handler.sendMessage(msg);
    }
}
