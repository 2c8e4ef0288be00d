/*
 * Builds the form body for the Volley POST that executes an applied IVR change. It carries the
 * same credentials as the apply request, plus the apply time and the exec time.
 */
package com.obvaren.emicall.ui;

import java.util.HashMap;
import java.util.Map;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

final class IvrExecRequest extends com.android.volley.toolbox.StringRequest
{
	@Override
	protected final Map<String, String> getParams()
	{
		String token = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
		Map<String, String> params = new HashMap<String, String>();
		params.put("un", WebUrlManager.getInstance().getUserName());
		params.put("pwd", token);
		params.put("eid", "" + WebUrlManager.getInstance().getEnterpriseId());
		params.put("applyTime", this.activity.rings.applyTime);
		// The exec time is the value passed as executeSingle at construction.
		params.put("execTime", this.execTime);
		return params;
	}

	IvrExecRequest(IVRRingsActivity activity, String url, com.android.volley.Response.Listener successListener, com.android.volley.Response.ErrorListener errorListener, String executeSingle)
	{
		// Method 1 is POST in Volley.
		super(1, url, successListener, errorListener);
		this.activity = activity;
		this.execTime = executeSingle;
	}

	final IVRRingsActivity activity;
	final String execTime;
}
