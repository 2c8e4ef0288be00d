/*
 * Fetches the list of call-result options with an empty parameter map and hands them to the
 * callback as a TeleMarketResultType. The callback is always notified; its data list is empty
 * after a failed request and holds the entries parsed before any JSON error.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleMarketResultInfo;
import com.obvaren.emicall.models.TeleMarketResultType;
import com.obvaren.emicall.utils.JsonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeleMarketResultTask implements Runnable {
    final Callback callback;

    TeleMarketResultTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getCmResultInfo"), params);
        TeleMarketResultType result = new TeleMarketResultType();
        // Set before the request so the callback never gets a null list.
        result.data = new ArrayList<TeleMarketResultInfo>();
        if (response.isSuccess()) {
            try {
                // The data field must be a top-level JSON array; anything else throws here and
                // leaves the list empty.
                JSONArray infos = new JSONArray(response.getData());
                for (int i = 0; i < infos.length(); i++) {
                    JSONObject info = infos.optJSONObject(i);
                    TeleMarketResultInfo rsltInfo = new TeleMarketResultInfo();
                    rsltInfo.id = info.optInt("id");
                    rsltInfo.eid = info.optInt("eid");
                    rsltInfo.call_type = info.optString("call_type");
                    rsltInfo.cm_result = info.optString("cm_result");

                    result.data.add(rsltInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(callback, response, result);
    }
}
