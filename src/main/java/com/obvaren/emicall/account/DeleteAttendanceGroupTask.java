/*
 * Deletes an attendance group by its agid through the delAttendanceGroup endpoint, then hands the
 * callback the response and a success flag.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.JsonResponse;

import java.util.Collections;

final class DeleteAttendanceGroupTask implements Runnable {
    final String agid;
    final Callback callback;

    DeleteAttendanceGroupTask(String agid, Callback callback) {
        this.agid = agid;
        this.callback = callback;
    }

    @Override
    public final void run() {
        JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/delAttendanceGroup"), Collections.singletonMap("agid", this.agid));
        // The result value is just response.isSuccess(); no reply data is read.
        WebService.notifyCallback(this.callback, response, response.isSuccess());
    }
}
