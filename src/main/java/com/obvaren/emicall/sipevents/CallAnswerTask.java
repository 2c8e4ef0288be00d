/*
 * Queued task that answers one call: when the service task queue runs it, the dispatcher answers
 * that call id with SIP status 200 OK.
 */
package com.obvaren.emicall.sipevents;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

import org.pjsip.pjsua.pjsip_status_code;

final class CallAnswerTask extends SipService.ServiceTask {
    final UaStateReceiver receiver;
    final SipCallSession callSession;

    CallAnswerTask(UaStateReceiver receiver, SipCallSession callSession) {
        this.receiver = receiver;
        this.callSession = callSession;
    }

    @Override
    protected final void execute() {
        Logger.info("UAStateReceiver", "task callAnswer");
        // swigValue turns the pjsip status enum into the plain int code passed to answerCall.
        receiver.dispatcher.answerCall(
                this.callSession.getCallId(),
                pjsip_status_code.PJSIP_SC_OK.swigValue()
        );
    }
}
