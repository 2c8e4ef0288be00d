/*
 * Runnable that passes a failed access-URL response's status and info to the owning task's
 * callback through onFailture; AccessUrlTask posts it when the status is not 0.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.utils.JsonResponse;

final class AccessUrlFailureNotifier implements Runnable {
    final AccessUrlTask owner;
    final JsonResponse result;

    AccessUrlFailureNotifier(AccessUrlTask task, JsonResponse jsonResponse) {
        super();
        owner = task;
        result = jsonResponse;
    }

    public final void run() {
        JsonResponse response = result;
        owner.callback.onFailture(response.getStatus(), response.getInfo());
    }
}
