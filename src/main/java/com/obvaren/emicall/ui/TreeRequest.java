/*
 * POST request for the bell configuration. Volley builds its form body from getParams: the user
 * name, the enterprise id, and an MD5 hex digest of the SIP URI sent as pwd.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取 关注菜单铃铛配置数据 服务
 */
final class TreeRequest extends StringRequest {
	final AppFragment fragment;
	TreeRequest(AppFragment appFragment, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, listener, errorListener);
		fragment = appFragment;
	}

	@Override
    protected final Map<String, String> getParams() {
		String sipUri = WebUrlManager.getInstance().getSipUri();
		// getBytes uses the platform default charset, so for a non-ASCII URI the digest depends on
		// that charset.
		String pwdMd5 = Md5Util.md5Hex(sipUri.getBytes());

		String un = WebUrlManager.getInstance().getUserName();
		String eid = WebUrlManager.getInstance().getEnterpriseId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("un", un);
		params.put("pwd", pwdMd5);
		params.put("eid", eid);

		return params;
	}
}
