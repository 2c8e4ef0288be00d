/*
 * Tells the UrlToFileTask callback that the file was written by passing true to onSuccess.
 */
package com.obvaren.emicall.account;

final class DownloadSuccessNotifier implements Runnable {
    final UrlToFileTask owner;

    DownloadSuccessNotifier(UrlToFileTask task) {
        super();
        owner = task;
    }

    public final void run() {
        owner.callback.onSuccess(true);
    }
}
