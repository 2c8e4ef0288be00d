/*
 * Queue task, posted by RegStateTask after reason code 999, that restarts the SIP service only
 * when the service reports it should poll; otherwise it only logs.
 */
package com.obvaren.emicall.sipevents;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class PollingTask extends SipService.ServiceTask {
    final RegStateTask regStateTask;

    PollingTask(RegStateTask regStateTask) {
        this.regStateTask = regStateTask;
    }

    @Override
    public final void execute() {
        Logger.info("UAStateReceiver", "Task SipServicePolling!");
        if (regStateTask.receiver.dispatcher.service.shouldPoll()) {
            regStateTask.receiver.dispatcher.service.restart();
        }
    }
}
