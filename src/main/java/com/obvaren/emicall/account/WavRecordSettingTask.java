/*
 * Queries the getEpProfileUrl endpoint for the wav_record_function key and passes its value with
 * the raw response to WebService.notifyCallback.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.JsonResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class WavRecordSettingTask implements Runnable {
    final Callback callback;

    WavRecordSettingTask(Callback cb) {
        super();
        callback = cb;
    }

    public final void run() {
        Map<String, String> params = new HashMap<>();
        params.put("reqKey", "wav_record_function");
        JsonResponse jsonParams = WebService.post(WebUrlManager.getInstance().getEpProfileUrl(),
                params);
        // Stays "0" when the request fails or the data has no epProfile object; if epProfile
        // exists without a wav_record_function key, optString gives an empty string instead.
        String wavRecordFunction = "0";
        if (jsonParams.isSuccess()) {
            try {
                wavRecordFunction = new JSONObject(jsonParams.getData())
                        .getJSONObject("epProfile").optString(
                                "wav_record_function");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WebService.notifyCallback(callback, jsonParams,
                wavRecordFunction);
    }
}
