/*
 * A POST request whose form fields Volley builds through getParams when it sends the request. The
 * user name and enterprise id come from WebUrlManager, the apply time from the activity's
 * enterpriseRings, and the tree string is rebuilt from enterpriseRings with the root and filter
 * given at construction.
 */
package com.obvaren.emicall.ui;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

final class CallcenterBellRequest extends StringRequest {
    final EnterpriseRingsActivity activity;
    final String treeRoot;
    final String treeFilter;

    CallcenterBellRequest(EnterpriseRingsActivity activity, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String treeRoot, String treeFilter) {
        super(Method.POST, url, listener, errorListener);
        this.activity = activity;
        this.treeRoot = treeRoot;
        this.treeFilter = treeFilter;
    }

    @Override
    protected Map<String, String> getParams() {
        String input = WebUrlManager.getInstance().getSipUri();
        // pwd is the MD5 hex of the SIP URI's bytes, taken in the platform default charset.
        String pwd = Md5Util.md5Hex(input.getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put("un", WebUrlManager.getInstance().getUserName());
        params.put("pwd", pwd);
        params.put("eid", "" + WebUrlManager.getInstance().getEnterpriseId());
        params.put("applyTime", activity.enterpriseRings.applyTime);
        // The tree string is built when Volley asks for the body, so it reflects enterpriseRings
        // at send time, not at construction.
        params.put("treeStr",
                activity.enterpriseRings.getNewTreeStr(activity.enterpriseRings, treeRoot, treeFilter));
        return params;
    }
}
