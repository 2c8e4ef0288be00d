/*
 * Hands receipt sending to the shared WebService executor by submitting a ReceiptSendRunnable.
 * isReceiptTaskRunning is only logged here, and the task is submitted whatever its value.
 */
package com.obvaren.emicall.ui.messages;

import java.util.concurrent.ExecutorService;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.AppLog;

final class ReceiptTaskLauncher implements Runnable {
    final MessageActivity activity;

    ReceiptTaskLauncher(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.info("MessageActivity",
                "run()...,isReceiptTaskRunning:" + activity.isReceiptTaskRunning);
        // The executor runs the work off the thread that invoked this launcher.
        ExecutorService pool = WebService.getExecutor();
        ReceiptSendRunnable task = new ReceiptSendRunnable(this);
        pool.submit(task);
    }
}
