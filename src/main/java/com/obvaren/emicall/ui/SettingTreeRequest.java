/*
 * Volley POST request (method 1) for the rings tree; its form body holds the user name as un, the
 * MD5 hex of the SIP URI bytes as pwd, and the enterprise id as eid.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

final class SettingTreeRequest extends StringRequest {
    final SettingFragment fragment;

    @Override
    protected final Map<String, String> getParams() {
        String pwd = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
        // Volley reads this map when it builds the request body.
        Map<String, String> hashmap = new HashMap<>();
        hashmap.put("un", WebUrlManager.getInstance().getUserName());
        hashmap.put("pwd", pwd);
        hashmap.put("eid", WebUrlManager.getInstance().getEnterpriseId());
        return hashmap;
    }

    SettingTreeRequest(SettingFragment settingfragment, String s, Response.Listener b1, Response.ErrorListener a) {
        super(1, s, b1, a);
        fragment = settingfragment;
    }
}
