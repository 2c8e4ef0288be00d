/*
 * Form-encoded POST that applies a whole ring tree to the enterprise. Volley calls getParams while
 * building the body, and that call also sets activity.savedRingText, so the saved text reflects
 * the activity's state at send time. The tree string comes from enterpriseRings. For
 * CustomerServiceHotline it is built with the reception contacts, and otherwise from the rings
 * object itself.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.account.WebUrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 树型应用请求。
 *
 */
final class TreeApplyRequest extends StringRequest {

	final EnterpriseRingsActivity activity;
	TreeApplyRequest(EnterpriseRingsActivity activity, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		// 将参数传入请求并返回
		String sipUri = WebUrlManager.getInstance().getSipUri();
		String token = Md5Util.md5Hex((sipUri).getBytes());
		Map<String, String> param = new HashMap<String, String>();
		param.put("un", WebUrlManager.getInstance()
				.getUserName());
		param.put("pwd", token);
		param.put("eid", WebUrlManager
				.getInstance().getEnterpriseId()
				+ "");

		
		// The text source is inputText when useEnterpriseText is set, otherwise defaultText.
		if(activity.useEnterpriseText)
			activity.savedRingText = activity.inputText;
		else
			activity.savedRingText = activity.defaultText.replaceAll("", "");

		// Recording mode overrides either source with the marker voiceType_record; for example,
		// ready false with inputText "Welcome" still sends voiceType_record.
		if (activity.ready == false) {
			activity.savedRingText = "voiceType_record";
		}

		String treeStr = "";

		if (activity.ringsFrom.equals("CustomerServiceHotline")) {

			// The contacts come from the adapter at send time, so additions or removals made
			// before sending are included in the tree.
			ArrayList<ContactItem> receptionPresent = activity.receptionAdapter.getContacts();

			treeStr = activity.enterpriseRings.getAutoSwitchTreeStr(
					receptionPresent, activity.savedRingText,
					activity.speaker);

		} else {
			treeStr = activity.enterpriseRings.getNewTreeStr(activity.enterpriseRings,
					activity.savedRingText, activity.speaker);

		}
		
		// applyTime ties this request to the same enterpriseRings object that RecordUploadTask and
		// ApplyRingsRequest read.
		param.put("applyTime", activity.enterpriseRings.applyTime);
		param.put("treeStr", treeStr);
		Logger.info("EnterpriseRingsActivity", "apply:" + treeStr);
		return param;
	}

}
