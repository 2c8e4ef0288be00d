/*
 * Parses the poll reply for a call-center task and sends the activity's handler message 2 with the
 * status, task id and task tag as strings.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

final class IVRPollResponseListener implements Response.Listener<String> {

    final IVRRingsActivity activity;
    final String taskId;
    final String taskTag;

    IVRPollResponseListener(IVRRingsActivity activity, String taskId,
        String taskTag) {
        this.activity = activity;
        this.taskId = taskId;
        this.taskTag = taskTag;
    }

    @Override
    public final void onResponse(String jsonString) {
        String response = jsonString;
        Logger.error("IVRRingsActivity", "response_poll ->" + response);
        // Status stays -1 when the reply is not JSON or lacks an integer status. A missing info
        // field throws only after status was read, so the parsed value is kept.
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject(response);
            Logger.info("IVRRingsActivity",
                "getCallCenterResult()..., received:{" + response + "}");
            status = jsonObject.getInt("status");
            Logger.info("IVRRingsActivity",
                "info " + jsonObject.getString("info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a reply with status 0 for task "t1" gives {"0", "t1", taskTag}.
        String[] data1 = new String[] {"" + status, taskId, taskTag};
        Message m = new Message();
        m.what = 2;
        m.obj = data1;
        activity.handler.sendMessage(m);
    }
}
