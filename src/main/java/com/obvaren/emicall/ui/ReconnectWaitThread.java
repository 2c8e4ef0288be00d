/*
 * Waits up to 120 one-second ticks for the network to return, counting in the activity's
 * durationMark. If the count reaches exactly 120, it sends message 1 to the activity's UI handler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

final class ReconnectWaitThread extends Thread {

    final InCallCallStateReceiver receiver;

    ReconnectWaitThread(InCallCallStateReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Clearing running ends the wait early with no message. durationMark is not reset here, so
        // a wait stopped at 30 leaves 90 ticks for the next one.
        while (receiver.activity.durationMark < 120L && receiver.activity.running) {
            receiver.activity.durationMark++;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (receiver.activity.durationMark == 120L) {
            Message m = receiver.activity.uiHandler.obtainMessage(1);
            receiver.activity.uiHandler.sendMessage(m);
        }
    }
}
