/*
 * Reports a failed bell request to the activity's handler as message 1, carrying a null status, an
 * empty time and the request tag. This is the same three-slot shape the success listener sends, so
 * the handler sees a null status just like an unparseable reply.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IVRBellErrorListener implements Response.ErrorListener {

    final IVRRingsActivity activity;
    final String requestTag;

    IVRBellErrorListener(IVRRingsActivity activity, String requestTag) {
        this.activity = activity;
        this.requestTag = requestTag;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        String[] data = new String[] {null, "", requestTag};
        Message m = new Message();
        m.what = 1;
        m.obj = data;
        activity.handler.sendMessage(m);
    }
}
