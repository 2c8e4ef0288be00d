/*
 * Runnable that delivers the URL parsed by AccessUrlTask to that task's callback through onSuccess
 * once it is posted to WebService.mainHandler.
 */
package com.obvaren.emicall.account;

final class AccessUrlSuccessNotifier implements Runnable {
    final AccessUrlTask owner;
    final String url;

    AccessUrlSuccessNotifier(AccessUrlTask task, String urlStr) {
        super();
        owner = task;
        url = urlStr;
    }

    public final void run() {
        owner.callback.onSuccess(url);
    }
}
