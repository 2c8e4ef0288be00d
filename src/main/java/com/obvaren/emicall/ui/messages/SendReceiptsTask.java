/*
 * Calls the activity's receipt sending directly, without touching the isReceiptTaskRunning flag.
 */
package com.obvaren.emicall.ui.messages;

final class SendReceiptsTask implements Runnable {
    final MessageActivity activity;

    SendReceiptsTask(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendingReceipts();
    }
}
