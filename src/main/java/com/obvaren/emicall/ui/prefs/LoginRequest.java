/*
 * Volley string request that POSTs the login form for the main preferences screen; getParams
 * builds the body from WebUrlManager's user name, contact mobile, hashed getSipUri value and
 * enterprise id.
 */
package com.obvaren.emicall.ui.prefs;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

final class LoginRequest extends StringRequest
{
    final PrefsMainActivity activity;

    LoginRequest(PrefsMainActivity paramPrefsMainActivity, String paramString, Response.Listener paramListener, Response.ErrorListener paramErrorListener)
    {
        // Method 1 is Volley's Request.Method.POST, which is why getParams supplies the form body.
        super(1, paramString, paramListener, paramErrorListener);
        this.activity = paramPrefsMainActivity;
    }

    @Override
    protected final Map<String, String> getParams()
     {
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("un", WebUrlManager.getInstance().getUserName());
        localHashMap.put("mobile", WebUrlManager.getInstance().getContact().mobile);
        // The password field is the MD5 hex of the SIP password (what getSipUri returns), not a typed password.
        localHashMap.put("pwd", Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes()));
        localHashMap.put("eid", WebUrlManager.getInstance().getEnterpriseId());
        return localHashMap;
     }
}
