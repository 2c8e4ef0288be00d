/*
 * Parses a call-center reply and passes its status to EnterpriseRingsActivity's handler as message
 * code 2. The payload is a three-string array holding the status, then the value and the extra
 * given at construction; the error listener posts the same layout with "-1".
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

final class CallCenterResponseListener
    implements Response.Listener {

    final EnterpriseRingsActivity activity;
    final String value;
    final String extra;

    CallCenterResponseListener(EnterpriseRingsActivity activity, String value, String extra)
    {
        this.activity = activity;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void onResponse(Object obj)
    {
        String s = (String)obj;
        int j;
        // The status stays -1 when the body is not JSON or has no integer "status". A missing
        // "info" key, read after the status, throws but keeps the status already parsed.
        j = -1;
        try
        {
            JSONObject json = new JSONObject(s);
            Logger.info("EnterpriseRingsActivity", (new StringBuilder("getCallCenterResult()..., received:{")).append(s).append("}").toString());
            j = json.getInt("status");
            Logger.info("EnterpriseRingsActivity", (new StringBuilder("info ")).append(json.getString("info")).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String[] result = new String[3];
        // The int becomes its decimal string, so status 0 gives "0".
        result[0] = (new StringBuilder()).append(j).toString();
        result[1] = value;
        result[2] = extra;
        Message message = new Message();
        message.what = 2;
        message.obj = result;
        activity.messageHandler.sendMessage(message);
    }
}
