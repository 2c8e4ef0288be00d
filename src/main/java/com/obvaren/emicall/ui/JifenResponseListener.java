/*
 * Extracts the profiles string from a Jifen response and hands it to the fragment's syncHandler as
 * message 11.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.obvaren.emicall.utils.Logger;

import org.json.JSONObject;

final class JifenResponseListener implements Response.Listener {
    final SettingFragment fragment;

    @Override
    public final void onResponse(Object obj) {
        String response = (String)obj;
        String profiles = null;
        try {
            Logger.info("SettingFragment", (new StringBuilder("getJifen()..., received:{")).append(response).append("}").toString());
            JSONObject jsonobject = new JSONObject(response);
            Logger.info("SettingFragment", (new StringBuilder("getJifen..., received:{")).append(response).append("}").toString());
            jsonobject.getInt("status");
            // data is itself a JSON string, so it is parsed a second time to read profiles.
            String data = jsonobject.getString("data");
            profiles = (new JSONObject(data)).getString("profiles");
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Any parse error leaves profiles null, yet message 11 is still sent so the handler is
        // notified in every case.
        fragment.syncHandler.sendMessage(Message.obtain(fragment.syncHandler, 11, profiles));
    }

    JifenResponseListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }
}
