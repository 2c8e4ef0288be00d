/*
 * Posts the current user's credentials, a user id and an optional start time to the check-record
 * URL and reports how many entries the response's records array holds. The callback is always
 * notified with the response and the count, which stays 0 on a failed request, a JSON error or a
 * missing records array.
 */
package com.obvaren.emicall.account;

import android.text.TextUtils;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecordCountTask implements Runnable {
    final WebService service;
    final String userId;
    final String startTime;
    final String endTime;
    final Callback callback;

    RecordCountTask(WebService webService, String userId, String startTime, Callback callback) {
        this.service = webService;
        this.userId = userId;
        this.startTime = startTime;

        // endTime is always null, so no endtime parameter is sent.
        this.endTime = null;
        this.callback = callback;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("un", (WebUrlManager.getInstance().getUserName()));
        // pwd carries the MD5 hex digest of the SIP URI.
        params.put("pwd", Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes()));
        params.put("eid", (WebUrlManager.getInstance().getEnterpriseId()));
        params.put("uid", userId);

        int totalRecords = 0;

        if (!TextUtils.isEmpty(startTime)) {
            params.put("starttime", startTime);
        }

        if (!TextUtils.isEmpty(endTime)) {
            params.put("endtime", endTime);
        }

        // The password hash is masked before the request is logged
        Map<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.put("pwd", "***");
        Logger.info("WebService", "request:" + loggedParams);
        JsonResponse response = WebService.post(WebUrlManager.getInstance().getCheckRecordUrl(), params);
        Logger.info("WebService", response.toString());
        if (response.isSuccess()) {
            try {
                JSONObject data = new JSONObject(response.getData());
                JSONArray getCounts = data.optJSONArray("records");
                Logger.info("WebService", "optJSONArray" + getCounts);
                if (getCounts != null) {
                    // isNull(0) is true for an empty array or a null first element, so either
                    // leaves the count at 0; otherwise the array length is the count.
                    if (!getCounts.isNull(0)) {
                        totalRecords = getCounts.length();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.info("WebService", totalRecords + "");
        WebService.notifyCallback(callback, response, totalRecords);
    }

}
