/*
 * Parses the make-ring reply and forwards it as a what=1 message {status, execTime, type} to the
 * activity's handler. The handler's case 1 starts polling on status "0" and reports failure
 * otherwise.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

final class CallcenterBellResponseListener implements Response.Listener<String> {
    final EnterpriseRingsActivity activity;
    final String type;

    CallcenterBellResponseListener(EnterpriseRingsActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onResponse(String response) {
        String webResult = response;
        String[] makRes = { null, "" };

        // Parse errors are swallowed. If one occurs before status is read, makRes[0] stays null
        // and the handler shows a failure. If it occurs after, for example when execTime is
        // missing with status 0, status "0" is kept with an empty exec time.
        try {
            Logger.info("EnterpriseRingsActivity", "makeCallcenterBell()..., received:{" + webResult + "}");
            JSONObject resp = new JSONObject(webResult);
            int status = resp.getInt("status");
            makRes[0] = "" + status;
            if (status == 0) {
                String data = resp.getString("data");
                JSONObject dataJson = new JSONObject(data);
                makRes[1] = dataJson.getString("execTime");
            } else
                makRes[1] = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] makeInfo = { makRes[0], makRes[1], type };// 0 state, 1 exetime
        Message msg = new Message();
        msg.what = 1;
        msg.obj = makeInfo;
        activity.messageHandler.sendMessage(msg);
    }
}
