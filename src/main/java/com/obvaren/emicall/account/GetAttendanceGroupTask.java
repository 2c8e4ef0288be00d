/*
 * Fetches attendance groups from the getAttendanceGroup endpoint, optionally for one uid, and
 * turns the reply's JSON array into AttendanceGroup objects for the callback. Plain fields are
 * copied with org.json. The members array is flattened into a comma-separated uid string. The
 * nested work plan, address and Wi-Fi lists are parsed with Gson using this package's TypeToken
 * subclasses. The callback receives a list in every case, and the list is empty when the request
 * fails.
 */
package com.obvaren.emicall.account;

import android.text.TextUtils;

import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.AttendanceWorkPlan;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.GsonUtils;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GetAttendanceGroupTask implements Runnable {
    final String uid;
    final Callback callback;

    GetAttendanceGroupTask(String uid, Callback callback) {
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Map<String, String> params = new HashMap<>();
        // An empty or null uid sends no uid parameter at all.
        if (!StringUtils2.isEmpty((CharSequence) this.uid)) {
            params.put("uid", this.uid);
        }

        JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getAttendanceGroup"), params);
        Logger.info("WebService", "jsonParams:" + response);
        List<AttendanceGroup> list = new ArrayList<>();
        if (response.isSuccess()) {
            try {
                JSONArray jSONArray = new JSONArray(response.getData());
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.optJSONObject(i);
                    AttendanceGroup attendanceGroup = new AttendanceGroup();
                    attendanceGroup.agid = jSONObject.optString("id");
                    attendanceGroup.agName = jSONObject.optString("agName");
                    attendanceGroup.plan_id = jSONObject.optString("plan_id");
                    attendanceGroup.create_time = jSONObject.optString("create_time");
                    attendanceGroup.generate_time = jSONObject.optString("generate_time");
                    attendanceGroup.leader_uid = jSONObject.optString("leader_uid");
                    JSONArray optJSONArray = jSONObject.optJSONArray("members");
                    // A missing or empty members array yields an empty uid string rather than
                    // null.
                    if (optJSONArray == null || optJSONArray.length() <= 0) {
                        attendanceGroup.uid = "";
                    } else {
                        StringBuilder sb = new StringBuilder();
                        // Blank uids are skipped. A comma follows each kept uid unless it sits at
                        // the last index, so members with uids 5 and 7 give "5,7".
                        for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                            String optString = optJSONArray.optJSONObject(i2).optString("uid");
                            if (!TextUtils.isEmpty(optString)) {
                                sb.append(optString);
                                if (i2 < optJSONArray.length() - 1) {
                                    sb.append(",");
                                }
                            }
                        }
                        attendanceGroup.uid = sb.toString();
                    }

                    // These three values arrive as strings that hold JSON, so optString fetches
                    // the text and Gson parses it. The "address" key becomes location and the
                    // "wifi_mac" key becomes mac_addr.
                    attendanceGroup.work_plan = GsonUtils.getGson().fromJson(jSONObject.optString("work_plan").toString(), AttendanceWorkPlan.class);
                    attendanceGroup.location = GsonUtils.getGson().fromJson(jSONObject.optString("address").toString(), new AttendanceLocationListType(this).getType());
                    attendanceGroup.mac_addr = GsonUtils.getGson().fromJson(jSONObject.optString("wifi_mac").toString(), new AttendanceAddrListType(this).getType());
                    list.add(attendanceGroup);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(this.callback, response, list);
    }
}
