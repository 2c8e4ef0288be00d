/*
 * Saves an attendance group by posting its fields to the setAttendanceGroup endpoint. A successful
 * reply's agid is written back into the same AttendanceGroup, and that object is passed to the
 * callback. Optional values are sent only when set, and lists are serialized to JSON strings with
 * Gson. The caller's group is changed in place.
 */
package com.obvaren.emicall.account;

import android.text.TextUtils;

import com.obvaren.emicall.models.AttendanceGroup;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.GsonUtils;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class SetAttendanceGroupTask implements Runnable {
    final AttendanceGroup group;
    final Callback callback;

    SetAttendanceGroupTask(AttendanceGroup group, Callback callback) {
        this.group = group;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Map<String, String> params = new HashMap<>();
        // agid is sent only when the group already has one. Name and member uids below are always
        // sent, even when null.
        if (!TextUtils.isEmpty(this.group.agid)) {
            params.put("agid", this.group.agid);
        }

        params.put("agName", this.group.agName);
        params.put("uid", this.group.uid);
        if (!TextUtils.isEmpty(this.group.generate_time)) {
            params.put("generate_time", this.group.generate_time);
        }

        if (this.group.work_plan != null) {
            params.put("work_plan", GsonUtils.getGson().toJson(this.group.work_plan));
        }

        // Each list, including the ids of locations and Wi-Fi entries to delete, is left out when
        // it is null or empty.
        if (!(this.group.location == null || this.group.location.size() == 0)) {
            params.put("location", GsonUtils.getGson().toJson(this.group.location));
        }

        if (!(this.group.mac_addr == null || this.group.mac_addr.size() == 0)) {
            params.put("mac_addr", GsonUtils.getGson().toJson(this.group.mac_addr));
        }

        if (!(this.group.del_location_id == null || this.group.del_location_id.size() == 0)) {
            params.put("del_location_id", GsonUtils.getGson().toJson(this.group.del_location_id));
        }

        if (!(this.group.del_wifi_id == null || this.group.del_wifi_id.size() == 0)) {
            params.put("del_wifi_id", GsonUtils.getGson().toJson(this.group.del_wifi_id));
        }

        // leader_uid is always present, as an empty string when unset.
        if (TextUtils.isEmpty(this.group.leader_uid)) {
            params.put("leader_uid", "");
        } else {
            params.put("leader_uid", this.group.leader_uid);
        }

        JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/setAttendanceGroup"), params);
        Logger.info("request", params.toString());
        if (response.isSuccess()) {
            try {
                JSONObject jSONObject = new JSONObject(response.getData());
                // Overwrites the group's agid; a reply without agid sets it to the empty string.
                this.group.agid = jSONObject.optString("agid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        WebService.notifyCallback(this.callback, response, this.group);
    }
}
