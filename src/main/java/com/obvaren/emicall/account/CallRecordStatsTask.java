/*
 * Fetches outbound call statistics between startTime and endTime from getCallRecord and reports
 * them through WebService.notifyCallback. run builds the request and reads only the first element
 * of the returned array into a TeleMarketCallRecord. It passes that record along with the raw
 * response whether or not the request succeeded.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketCallRecord;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CallRecordStatsTask implements Runnable {
    final String endTime;
    final Callback callback;
    final String startTime;
    /**
     * Sent as the type parameter only when positive; the constructor sets -1.
     */
    final int type;

    CallRecordStatsTask(String start, String end, Callback cb) {
        super();
        type = -1;
        startTime = start;
        endTime = end;
        callback = cb;
    }

    public final void run() {
        Map<String, String> params = new HashMap<>();
        if (type > 0) {
            params.put("type", String.valueOf(type));
        }
        params.put("starttime", startTime);
        params.put("endtime", endTime);

        JsonResponse jsonParams = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getCallRecord"),
                params);
        // Created before the request so the callback always gets a record; on failure or an empty
        // array its fields keep their initial values.
        TeleMarketCallRecord callRecord = new TeleMarketCallRecord();

        if (jsonParams.isSuccess()) {
            try {
                Logger.info("WebService",
                        "getCallRecord jsonParams.getData():"
                                + jsonParams.getData());

                JSONArray array = new JSONArray(jsonParams.getData());
                // optJSONObject returns null for an empty array or a first element that is not an
                // object, so the record stays unchanged; a missing key reads as 0.
                JSONObject object = array.optJSONObject(0);
                if (object != null) {
                    callRecord.all_outcall_count = object
                            .optInt("all_outcall_count");
                    callRecord.outcall_time = object.optInt("outcall_time");
                }
            } catch (JSONException e) {
                Logger.info("WebService", "e:" + e);
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(callback, jsonParams,
                callRecord);
    }
}
