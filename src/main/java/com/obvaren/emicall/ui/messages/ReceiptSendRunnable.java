/*
 * Runs the activity's receipt sending and sets isReceiptTaskRunning to true before the call and
 * back to false after it returns.
 */
package com.obvaren.emicall.ui.messages;

final class ReceiptSendRunnable implements Runnable {
    final ReceiptTaskLauncher trigger;

    ReceiptSendRunnable(ReceiptTaskLauncher trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        trigger.activity.isReceiptTaskRunning = true;
        trigger.activity.sendingReceipts();
        trigger.activity.isReceiptTaskRunning = false;
    }
}
