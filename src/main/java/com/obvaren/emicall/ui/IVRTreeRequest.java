/*
 * Builds the POST request (Volley method 1) that uploads an IVR tree. It sends account credentials
 * and enterprise id, plus a tree string built from the activity's current IVR items.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

final class IVRTreeRequest extends StringRequest {

    final IVRRingsActivity activity;
    final String ivrName;
    final String ivrNumber;

    IVRTreeRequest(IVRRingsActivity activity, String url, Response.Listener<String> listener,
        Response.ErrorListener errorListener, String ivrNumber, String ivrName) {
        super(1, url, listener, errorListener);
        this.activity = activity;
        this.ivrNumber = ivrNumber;
        this.ivrName = ivrName;
    }

    @Override
    protected final Map<String, String> getParams() {
        // The pwd value is the MD5 hex of the SIP URI's bytes, encoded with the platform default
        // charset.
        byte[] bytes = WebUrlManager.getInstance().getSipUri().getBytes();
        String pwd = Md5Util.md5Hex(bytes);
        Map params = new HashMap<String, String>();
        params.put("un", WebUrlManager.getInstance().getUserName());
        params.put("pwd", pwd);
        params.put("eid", "" + WebUrlManager.getInstance().getEnterpriseId());
        params.put("applyTime", activity.rings.applyTime);
        // Volley calls getParams when it builds the request body, so the tree reflects the
        // adapter's items at that moment, not when the request was constructed.
        params.put("treeStr", activity.rings.getIVRTreeStr(activity, "", ivrNumber,
                activity.ringItemAdapter.getIvrItems(), ivrName));
        return params;
    }

}
