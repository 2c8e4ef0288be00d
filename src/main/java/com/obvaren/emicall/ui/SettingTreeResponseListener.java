/*
 * Turns the rings-tree response into an EnterpriseRings object, stores it in the fragment's
 * mBellParam, then posts message 6. The data object supplies applyTime and the treeNodes array,
 * which is kept both as raw JSON text and as parsed by parserTreeNodes.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class SettingTreeResponseListener implements Response.Listener {
    final SettingFragment fragment;

    SettingTreeResponseListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }

    @Override
    public final void onResponse(Object obj) {
        String response = (String) obj;
        Logger.info("SettingFragment", (new StringBuilder("callTreeRequest response -> ")).append(response).toString());
        EnterpriseRings enterpriserings = new EnterpriseRings();
        try {
            JSONObject data = (new JSONObject(response)).getJSONObject("data");
            if(data == null)
                enterpriserings = null;
            enterpriserings.applyTime = data.getString("applyTime");
            JSONArray jsonarray = data.getJSONArray("treeNodes");
            enterpriserings.nodes = jsonarray.toString();
            enterpriserings.parserTreeNodes(jsonarray);
            // For a first node {"id":1}, node becomes "id":1, its text without the outer braces;
            // an empty array leaves node unset.
            if(jsonarray.length() > 0) {
                Logger.info("SettingFragment", (new StringBuilder("treeNodes.getString(0) ")).append(jsonarray.optString(0)).append(" nodes ").append(enterpriserings.nodes).toString());
                // strip the first and last character of the first node
                enterpriserings.node = jsonarray.getString(0).substring(1, jsonarray.getString(0).length() - 1);
            }
        } catch(Exception exception) {
            // Any error, including a missing data or treeNodes key, drops the whole result to
            // null.
            Logger.error("SettingFragment", (new StringBuilder("treeNodes.getString(0) ")).append(exception).toString());
            exception.printStackTrace();
            enterpriserings = null;
        }
        // mBellParam is set on every path before message 6 is sent, so the handler reads this
        // response's result.
        fragment.mBellParam = enterpriserings;
        fragment.syncHandler.sendEmptyMessage(6);
    }
}
