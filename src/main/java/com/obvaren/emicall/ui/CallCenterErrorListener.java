/*
 * Reports a failed call-center request to EnterpriseRingsActivity. It posts message code 2 whose
 * payload is a three-string array: status "-1", then the value and the extra captured at
 * construction.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CallCenterErrorListener
    implements Response.ErrorListener {

    final EnterpriseRingsActivity activity;
    final String value;
    final String extra;

    CallCenterErrorListener(EnterpriseRingsActivity activity, String value, String extra)
    {
        this.activity = activity;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        // The array has the same layout as the one the success listener sends, so the handler
        // reads slot 0 as the status in both cases.
        String as[] = new String[3];
        as[0] = "-1";
        as[1] = value;
        as[2] = extra;
        Message message = new Message();
        message.what = 2;
        message.obj = as;
        activity.messageHandler.sendMessage(message);
    }
}
