/*
 * Queue task that asks the dispatcher to send any pending DTMF digits for one account; unlike
 * DtmfDelayTask, it is built directly from the state receiver rather than from a timer.
 */
package com.obvaren.emicall.sipevents;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class DtmfSendTask extends SipService.ServiceTask {
    final UaStateReceiver receiver;
    final int accountId;

    DtmfSendTask(UaStateReceiver receiver, int accountId) {
        this.receiver = receiver;
        this.accountId = accountId;
    }

    @Override
    protected final void execute() {
        Logger.info("UAStateReceiver", "sendpendingDtmf");
        receiver.dispatcher.sendPendingDtmf(this.accountId);
    }
}
