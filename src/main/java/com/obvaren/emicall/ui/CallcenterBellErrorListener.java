/*
 * Turns a failed Volley request into a what=1 message on the activity's handler carrying {null,
 * "", type}; the null status makes the handler's case 1 show the make-ring failure toast.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CallcenterBellErrorListener implements Response.ErrorListener {
    final EnterpriseRingsActivity activity;
    final String type;

    CallcenterBellErrorListener(EnterpriseRingsActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String[] errorMsg = { null, "", type };
        Message msg = new Message();
        msg.what = 1;
        msg.obj = errorMsg;
        activity.messageHandler.sendMessage(msg);
    }
}
