/*
 * Parses the bell-configuration JSON into an EnterpriseRings, storing applyTime, the raw treeNodes
 * array text, the parsed nodes and a trimmed first node, then sets it on the fragment and sends
 * message 11. Any exception during parsing leaves mBellParam null instead.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取 关注菜单铃铛配置数据 服务 成功
 */
final class TreeResponseListener implements Response.Listener<String> {
    final AppFragment fragment;
	TreeResponseListener(AppFragment appFragment) {
		fragment = appFragment;
	}

	@Override
	public final void onResponse(String response) {
		Logger.info("AppFragment", "callTreeRequest response -> " + response);
		EnterpriseRings param = new EnterpriseRings();
		try {
			JSONObject jsData = new JSONObject(response);
			// getJSONObject throws when "data" is absent, so that case ends in the catch with a
			// null result.
			JSONObject aaData = jsData.getJSONObject("data");
			param = (aaData == null) ? null : param;
			param.applyTime = aaData.getString("applyTime");
			Logger.info("AppFragment", "applyTime " + param.applyTime);
			JSONArray treeNodes = aaData.getJSONArray("treeNodes");
			param.nodes = treeNodes.toString();
			param.parserTreeNodes(treeNodes);
			if (treeNodes.length() > 0){
				Logger.info("AppFragment", "treeNodes.getString(0) " + treeNodes.optString(0) + " nodes " + param.nodes);
				// The first node's string form loses its first and last characters, so "{ab}"
				// becomes "ab".
				param.node = treeNodes.getString(0).substring(1, treeNodes.getString(0).length() - 1);
			}
		} catch (Exception ex) {

			Logger.error("AppFragment", "treeNodes.getString(0) " + ex);
			ex.printStackTrace();
			param = null;
			
		}fragment.mBellParam = param;
		fragment.syncHandler.sendEmptyMessage(11);
	}
}
