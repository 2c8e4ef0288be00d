/*
 * Parses the bell request's JSON reply and passes it to the activity's handler as message 1, with
 * a three-string array of status, execution time and the request tag.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

final class IVRBellResponseListener implements Response.Listener<String> {

    final IVRRingsActivity activity;
    final String requestTag;

    IVRBellResponseListener(IVRRingsActivity activity, String requestTag) {
        this.activity = activity;
        this.requestTag = requestTag;
    }

    @Override
    public final void onResponse(String jsonString) {
        String response = jsonString;
        Logger.error("IVRRingsActivity", "response ->" + response);
        // Slot 0 stays null if the reply can't be parsed or has no integer status. Slot 1 stays
        // empty unless status is 0 and the nested data holds an execTime.
        String[] result = new String[] {null, ""};
        try {
            Logger.info("IVRRingsActivity", "makeCallcenterBell()..., received:{" + response + "}");
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            result[0] = "" + status;
            if (status == 0) {
                String dataStr = jsonObject.getString("data");
                // The data field is itself a JSON string, so it is parsed a second time.
                JSONObject dataJson = new JSONObject(dataStr);
                result[1] = dataJson.getString("execTime");
            } else {
                result[1] = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is sent even after a parse failure, so the handler always hears back for
        // this tag.
        String[] data1 = new String[] {result[0], result[1], requestTag};
        Message m = new Message();
        m.what = 1;
        m.obj = data1;
        activity.handler.sendMessage(m);
    }
}
