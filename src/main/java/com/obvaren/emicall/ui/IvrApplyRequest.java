/*
 * Builds the form body for the Volley POST that applies an IVR ringtone tree. The body has the
 * user's credentials, the apply time and the tree string. The tree string is built from the
 * activity's text, its item list and the chosen speaker.
 */
package com.obvaren.emicall.ui;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

final class IvrApplyRequest extends com.android.volley.toolbox.StringRequest
{
	@Override
	protected final Map<String, String> getParams()
	{
		// The pwd field is the MD5 hex digest of the SIP URI bytes, not a stored password.
		String token = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
		Map<String, String> params = new HashMap<String, String>();
		params.put("un", WebUrlManager.getInstance().getUserName());
		params.put("pwd", token);
		params.put("eid", "" + WebUrlManager.getInstance().getEnterpriseId());
		String voiceTypeStr = "voiceType_record";
		// The record voice type is used unless the activity is in play mode, in which case it is
		// cleared.
		if(this.activity.canPlay)
		{
			voiceTypeStr = "";
		}
		// getParams runs when Volley builds the request body, so it reads the activity's state at
		// send time.
		String treeStr = this.activity.rings.getIVRTreeStr(this.activity, voiceTypeStr, this.activity.enterpriseText, this.activity.ringItemAdapter.getIvrItems(), this.activity.currentSpeaker);
		if(TextUtils.isEmpty(this.activity.enterpriseText))
		{
			// When no enterprise text is given, the request carries the cancel string instead of a
			// tree.
			treeStr = this.activity.rings.getIVRCancelStr();
		}
		params.put("applyTime", this.activity.rings.applyTime);
		params.put("treeStr", treeStr);
		return params;
	}

	IvrApplyRequest(IVRRingsActivity activity, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener)
	{
		// Method 1 is POST in Volley.
		super(1, url, listener, errorListener);
		this.activity = activity;
	}

	final IVRRingsActivity activity;
}
