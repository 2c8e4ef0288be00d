/*
 * Loads attendance work history from the getWorkHistory endpoint and gives the callback a list of
 * AttendanceHistory records. run adds optional uid and time-range filters, posts them, and lets
 * Gson parse the whole reply data through AttendanceHistoryListType.
 */
package com.obvaren.emicall.account;

import android.text.TextUtils;

import com.obvaren.emicall.models.AttendanceHistory;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.GsonUtils;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WorkHistoryTask implements Runnable {
    final String uid;
    final String startTime;
    final String endTime;
    final int counts;
    final Callback callback;

    WorkHistoryTask(String uid, String startTime, String endTime, Callback callback) {
        this.uid = uid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.counts = 0;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Map<String, String> params = new HashMap<>();
        // An empty uid means no uid filter is sent.
        if (!StringUtils2.isEmpty((CharSequence) this.uid)) {
            params.put("uid", this.uid);
        }

        // The range is sent only when both ends are non-empty. If either is missing, neither
        // starttime nor endtime is sent.
        if (!(TextUtils.isEmpty(this.startTime) || TextUtils.isEmpty(this.endTime))) {
            params.put("starttime", this.startTime);
            params.put("endtime", this.endTime);
        }

        if (this.counts > 0) {
            params.put("counts", String.valueOf(this.counts));
        }

        JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getWorkHistory"), params);
        Logger.info("WebService", response.toString());
        List<AttendanceHistory> list = new ArrayList<>();
        if (response.isSuccess()) {
            try {
                // A null parse result is swapped for an empty list, and any parse exception leaves
                // the initial empty list, so the callback never receives null.
                list = GsonUtils.getGson().fromJson(response.getData(), new AttendanceHistoryListType(this).getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(this.callback, response, list);
    }
}
