/*
 * Runnable that waits 1.5 seconds and then starts the given intent from the dispatcher's service,
 * blocking whichever thread runs it for that whole time.
 */
package com.obvaren.emicall.sipevents;

import android.content.Intent;

import com.obvaren.emicall.utils.Logger;

final class DelayedActivityStarter implements Runnable {
    final UaStateReceiver receiver;
    final Intent intent;

    DelayedActivityStarter(UaStateReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Logger.info("UAStateReceiver", "InCallActivity is running, waiting...");

        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            // If the sleep is interrupted, the trace is printed and the activity still starts at
            // once.
            e.printStackTrace();
        }

        receiver.dispatcher.service.startActivity(intent);
    }
}
