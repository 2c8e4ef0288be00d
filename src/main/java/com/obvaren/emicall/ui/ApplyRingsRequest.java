/*
 * Form-encoded POST that asks the server to put the enterprise ring into effect at a given
 * execTime. Volley calls getParams when it builds the body. The credentials come from the
 * WebUrlManager singleton, and applyTime is read from activity.enterpriseRings at that moment, so
 * that object must be non-null when the request is sent.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.account.WebUrlManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请企业彩铃生效的请求。
 */
final class ApplyRingsRequest extends StringRequest {

	final EnterpriseRingsActivity activity;
	final String execTime;
	ApplyRingsRequest(EnterpriseRingsActivity activity, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String execTime) {
		super(Request.Method.POST, url, listener, errorListener);
		this.activity = activity;
		this.execTime = execTime;
	}
	
	@Override
	protected Map<String, String> getParams() {
		// 将参数传入请求并返回
				String sipUri = WebUrlManager.getInstance().getSipUri();
				// The pwd value is derived here: it is the MD5 hex digest of the SIP URI's bytes
				// in the platform default charset.
				String token = Md5Util.md5Hex((sipUri).getBytes());
				Map<String, String> param = new HashMap<String, String>();
				param.put("un", WebUrlManager.getInstance()
						.getUserName());
				param.put("pwd", token);
				param.put("eid", WebUrlManager
						.getInstance().getEnterpriseId()
						+ "");
				param.put("applyTime", activity.enterpriseRings.applyTime);
				
				param.put("execTime", execTime);// 应用执行时间

				return param;
	}

}
