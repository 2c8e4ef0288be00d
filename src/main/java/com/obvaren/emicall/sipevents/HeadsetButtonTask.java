/*
 * Queue task that reacts to a headset button press on a call by branching on the call manager's
 * headset mode.
 */
package com.obvaren.emicall.sipevents;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

final class HeadsetButtonTask extends SipService.ServiceTask {
    final UaStateReceiver receiver;
    final SipCallSession callSession;

    HeadsetButtonTask(UaStateReceiver receiver, SipCallSession callSession) {
        this.receiver = receiver;
        this.callSession = callSession;
    }

    @Override
    protected final void execute() {
        Logger.info("UAStateReceiver", "handle headsetButton!");
        int headsetMode = receiver.dispatcher.callManager.getHeadsetMode();
        // Mode 0 calls setCallAction with action 0 on this call, mode 2 toggles hold on it and
        // mode 1 toggles the speaker route; any other mode value does nothing.
        if (headsetMode == 0){
            receiver.dispatcher.setCallAction(callSession.getCallId(),0);
        } else if(headsetMode == 2){
            receiver.dispatcher.toggleHold(callSession.getCallId());
        } else if(headsetMode == 1){
            receiver.dispatcher.audioRouter.toggleSpeaker();
        }
    }


}
