package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CallCenterErrorListener
    implements Response.ErrorListener {

    final EnterpriseRingsActivity activity;
    final String value1;
    final String value2;

    CallCenterErrorListener(EnterpriseRingsActivity enterpriserings, String s, String s1)
    {
        activity = enterpriserings;
        value1 = s;
        value2 = s1;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        String as[] = new String[3];
        as[0] = "-1";
        as[1] = value1;
        as[2] = value2;
        Message message = new Message();
        message.what = 2;
        message.obj = as;
        activity.messageHandler.sendMessage(message);
    }
}
