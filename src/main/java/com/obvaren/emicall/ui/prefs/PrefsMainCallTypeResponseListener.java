/*
 * Parses the server's JSON list of available call-in types and stores the codes on the activity as
 * pendingList. It sorts them with the activity's ReverseStringComparator and fills callInTypeNames
 * so that each index matches the same index in pendingList. The call-in type click listener later
 * reads both arrays by row, so they must stay in the same order.
 */
package com.obvaren.emicall.ui.prefs;

import com.android.volley.Response;
import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务端返回的可用来电方式列表
 */
final class PrefsMainCallTypeResponseListener implements Response.Listener<Object> {

    /**
	 * 参数配置界面
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置界面
	 */
    PrefsMainCallTypeResponseListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        // Any response that is not a String throws ClassCastException here, before the try, so the
        // exception leaves onResponse.
        String xmlString = (String) response;
        Logger.info("Prefsmain", "response -> " + xmlString);
        try {
            JSONObject object = new JSONObject(xmlString);
            List<String> calllist = new ArrayList<String>();
            // The value is discarded, but getInt throws JSONException if "status" is missing or
            // not a number. That ends parsing before pendingList is replaced.
            object.getInt("status");

            JSONObject data = object.getJSONObject("data");
            // getJSONObject throws rather than returning null, so a missing "data" or
            // "available_callintype" also goes to the catch and leaves pendingList unchanged.
            if (data != null) {
                JSONArray calllistArray = data.getJSONArray("available_callintype");
                for (int i = 0; i < calllistArray.length(); i++) {
                    String type = calllistArray.getString(i);
                    calllist.add(type);
                }
            }

            // Replaced even when the array is empty. The click listener then falls back to its
            // default row mapping, while callInTypeNames keeps its previous value.
            activity.pendingList = calllist;
            int size = activity.pendingList.size();
            if (size > 0) {
                Collections.sort(activity.pendingList, activity.new ReverseStringComparator((byte) 0));
                activity.callInTypeNames = new String[size];
                String type;
                // Names are filled after sorting, so callInTypeNames[i] labels pendingList.get(i).
                // A code other than "1", "2" or "4" leaves a null name at that index.
                for (int i = 0; i < size; i++) {
                    type = activity.pendingList.get(i);
                    if (type.equals("1")) {
                        activity.callInTypeNames[i] = activity.getResources().getString(R.string.call_in_type_1);
                    } else if (type.equals("2")) {
                        activity.callInTypeNames[i] = activity.getResources().getString(R.string.call_in_type_2);
                    } else if (type.equals("4")) {
                        activity.callInTypeNames[i] = activity.getResources().getString(R.string.call_in_type_4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
