/*
 * Reports a failed UrlToFileTask download to its callback as code 404 with an empty message,
 * whatever the cause.
 */
package com.obvaren.emicall.account;

final class DownloadFailureNotifier implements Runnable {
    final UrlToFileTask owner;

    DownloadFailureNotifier(UrlToFileTask task) {
        super();
        owner = task;
    }

    public final void run() {
        owner.callback.onFailture(
                404, "");
    }
}
