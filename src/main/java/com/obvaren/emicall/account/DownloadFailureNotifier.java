package com.obvaren.emicall.account;

/**
 * Every download failure is reported with status 404 and empty info, whatever the cause.
 */
final class DownloadFailureNotifier implements Runnable {
    final FileDownloadTask2 owner;

    DownloadFailureNotifier(FileDownloadTask2 task) {
        super();
        owner = task;
    }

    public final void run() {
        owner.callback.onFailture(
                404, "");
    }
}
