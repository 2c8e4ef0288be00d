/*
 * Volley POST request (method 1) whose form body carries the user name as un, the MD5 hex of the
 * SIP URI bytes as pwd, and the enterprise id as eid.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

final class JifenRequest extends StringRequest {
    final SettingFragment fragment;

    @Override
    protected final Map<String, String> getParams() {
        String s = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
        Map hashmap = new HashMap();
        hashmap.put("un", WebUrlManager.getInstance().getUserName());
        hashmap.put("pwd", s);
        // Appending to an empty builder turns the enterprise id into its string form, whatever
        // type getEnterpriseId returns.
        StringBuilder stringbuilder = (new StringBuilder()).append("");
        WebUrlManager webmanager = WebUrlManager.getInstance();
        hashmap.put("eid", stringbuilder.append(webmanager.getEnterpriseId()).toString());
        return hashmap;
    }

    JifenRequest(SettingFragment settingfragment, String s, Response.Listener b1, Response.ErrorListener a) {
        super(1, s, b1, a);
        fragment = settingfragment;
    }
}
