/*
 * One tick of the SMS code countdown. It decrements smsCountdown, shows the remaining time while
 * the value lies between 1 and 59, and otherwise shows the ready state. For example, 1 becomes 0
 * and switches to ready.
 */
package com.obvaren.emicall.ui.wizards;

final class PrimaryCountdownRunnable implements Runnable {

    final RegCodeActivity.CodeCountdown countdown;

    PrimaryCountdownRunnable(RegCodeActivity.CodeCountdown args) {
        this.countdown = args;
    }

    @Override
    public final void run() {
        countdown.smsCountdown--;
        if (countdown.smsCountdown > 0 && countdown.smsCountdown < 60) {
            countdown.showSmsCountdown();
        } else {
            countdown.showSmsReady();
        }
    }
}
