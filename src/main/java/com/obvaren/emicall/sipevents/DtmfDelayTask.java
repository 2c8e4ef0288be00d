/*
 * Queue task that sends the pending DTMF digits for an account, reading both the dispatcher and
 * the account id from the DtmfDelayTimerTask that posted it.
 */
package com.obvaren.emicall.sipevents;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class DtmfDelayTask extends SipService.ServiceTask {
    final DtmfDelayTimerTask timerTask;

    DtmfDelayTask(DtmfDelayTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    protected final void execute() {
        Logger.debug("PjSipService", "Running pending DTMF send");
        timerTask.dispatcher.sendPendingDtmf(timerTask.accountId);
    }
}
