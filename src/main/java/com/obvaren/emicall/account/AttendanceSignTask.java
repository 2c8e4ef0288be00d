/*
 * Sends one attendance sign request and reports the result through the stored callback. The
 * constructor only keeps the inputs. run turns them into form parameters, posts them to the
 * attendanceSignIn endpoint built by WebUrlManager, and maps a successful reply onto a new
 * AttendanceSign. The callback always receives that object, which after a failed request carries
 * only the type.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.models.AttendanceSign;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.GsonUtils;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AttendanceSignTask implements Runnable {
    /**
     * Sign kind, sent as "type". A value of 0 reads the reply's is_late flag and 1 reads its
     * is_early flag; any other value leaves sign_status unset.
     */
    final int type;
    final int autoFlag;
    final AttendanceLocation location;
    final AttendanceAddr wifiAddr;
    final String randKey;
    final Callback callback;

    AttendanceSignTask(int type, int autoFlag, AttendanceLocation location, AttendanceAddr wifiAddr, String randKey, Callback callback) {
        this.type = type;
        this.autoFlag = autoFlag;
        this.location = location;
        this.wifiAddr = wifiAddr;
        this.randKey = randKey;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(this.type));
        params.put("is_auto", String.valueOf(this.autoFlag));
        // Location and Wi-Fi address are optional. When present, each is sent as a single JSON
        // string produced by Gson rather than as separate fields.
        if (this.location != null) {
            params.put("location", GsonUtils.getGson().toJson(this.location));
        }
        if (this.wifiAddr != null) {
            params.put("wifi_mac", GsonUtils.getGson().toJson(this.wifiAddr));
        }
        if (this.randKey != null) {
            params.put("randkey", this.randKey);
        }

        Logger.info("WebService", "request:" + params);
        JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/attendanceSignIn"), params);
        Logger.info("WebService", response.toString());
        AttendanceSign attendanceSign = new AttendanceSign();
        attendanceSign.type = this.type;
        if (response.isSuccess()) {
            try {
                JSONObject jSONObject = new JSONObject(response.getData());
                if (this.type == 0) {
                    attendanceSign.sign_status = jSONObject.optString("is_late");
                } else if (this.type == 1) {
                    attendanceSign.sign_status = jSONObject.optString("is_early");
                }

                attendanceSign.time = jSONObject.optString("time");
            } catch (JSONException e) {
                // A malformed reply body keeps whatever fields were set before the failure, and
                // the callback below still runs.
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(this.callback, response, attendanceSign);
    }
}
