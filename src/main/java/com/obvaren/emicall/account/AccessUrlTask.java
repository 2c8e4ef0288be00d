/*
 * Requests an access URL for one cc_number, sending the session's user name, getPwdMd5 value and
 * eid with it. The outcome reaches the callback only by posting a success or failure notifier to
 * WebService.mainHandler.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AccessUrlTask implements Runnable {
    final Callback callback;
    final String ccNumber;

    AccessUrlTask(String number, Callback cb) {
        super();
        ccNumber = number;
        callback = cb;
    }

    public final void run() {
        Map<String, String> params = new HashMap<>();
        params.put("un", UserSession.getInstance().getUserName());
        params.put("pwd", UserSession.getInstance().getPwdMd5());
        params.put("eid", UserSession.getInstance().getEid());
        params.put("cc_number", ccNumber);

        JsonResponse jsonParams = WebService.post(WebUrlManager.getInstance().buildUrl(
                "/Talk/Api/getAccessUrl"), params);

        // Status 0 is checked directly as success here, not through isSuccess; any other status
        // sends the whole response to the failure notifier.
        if (jsonParams.getStatus() == 0) {
            try {
                // optString gives an empty string when data has no url key, and that value is
                // still delivered as success; data that is not a JSON object is only printed.
                String url = new JSONObject(jsonParams.getData()).optString("url");
                WebService.mainHandler.post(new AccessUrlSuccessNotifier(this, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WebService.mainHandler.post(new AccessUrlFailureNotifier(this, jsonParams));
        }
    }
}
