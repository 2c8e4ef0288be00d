/*
 * One tick of the phone code countdown. It decrements phoneCountdown, shows the remaining time
 * while the value lies between 1 and 59, and otherwise shows the ready state. For example, 60
 * becomes 59 and is shown.
 */
package com.obvaren.emicall.ui.wizards;

final class SecondaryCountdownRunnable implements Runnable {

    final RegCodeActivity.CodeCountdown countdown;

    SecondaryCountdownRunnable(RegCodeActivity.CodeCountdown args0) {
        this.countdown = args0;
    }

    @Override
    public final void run() {
        countdown.phoneCountdown--;
        if (countdown.phoneCountdown > 0 && countdown.phoneCountdown < 60) {
            countdown.showPhoneCountdown();
        } else {
            countdown.showPhoneReady();
        }
    }
}
