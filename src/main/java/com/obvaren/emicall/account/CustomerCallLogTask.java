/*
 * Loads the call history of one customer (cid) from getCustomerCallRecord and turns each array
 * entry into a TeleMarketCallLog. The list, possibly empty, is passed with the raw response to
 * WebService.notifyCallback, so the callback is reached on success and failure alike.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketCallLog;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CustomerCallLogTask implements Runnable {
    final String customerId;
    final Callback callback;

    CustomerCallLogTask(String id, Callback cb) {
        super();
        customerId = id;
        callback = cb;
    }

    public final void run() {
        Map<String, String> params = new HashMap<>();
        params.put("cid", customerId);

        JsonResponse jsonParams = WebService.post(WebUrlManager.getInstance().buildUrl(
                "/Talk/Api/getCustomerCallRecord"), params);

        // Starts empty and is passed on as is when the request fails.
        List<TeleMarketCallLog> callLogs = new LinkedList<>();

        if (jsonParams.isSuccess()) {
            try {
                Logger.info("WebService", "jsonParams.getData():" + jsonParams.getData());
                // Only this parse can throw JSONException, since the opt getters return defaults
                // instead; malformed data therefore leaves the list empty rather than partly
                // filled.
                JSONArray array = new JSONArray(jsonParams.getData());
                JSONObject object = null;
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    TeleMarketCallLog callRecord = new TeleMarketCallLog();
                    callRecord.id = object.optInt("id");
                    callRecord.type = object.optInt("type");
                    // Timestamps and the duration are read as longs, each 0 when its key is
                    // absent.
                    callRecord.incoming_timestamp = object.optLong("incoming_timestamp");
                    callRecord.disconnect_timestamp = object.optLong("disconnect_timestamp");
                    callRecord.duration_timestamp = object.optLong("duration_timestamp");
                    // Every entry built here is tagged with item_type 1.
                    callRecord.item_type = 1;
                    callLogs.add(callRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(callback, jsonParams, callLogs);
    }
}
