/*
 * Timer callback that does no DTMF work itself: when it fires it posts a DtmfDelayTask to the
 * service task queue, so the sending runs on that queue rather than on the timer thread.
 */
package com.obvaren.emicall.sipevents;

import java.util.TimerTask;

final class DtmfDelayTimerTask extends TimerTask {
    final SipDispatcher dispatcher;
    final int accountId;

    DtmfDelayTimerTask(SipDispatcher dispatcher, int accountId) {
        this.dispatcher = dispatcher;
        this.accountId = accountId;
    }

    @Override
    public final void run() {
        dispatcher.service.getTaskQueue().post(new DtmfDelayTask(this));
    }
}
