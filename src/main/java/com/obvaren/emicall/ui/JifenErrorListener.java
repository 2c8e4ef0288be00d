/*
 * On a failed Jifen request, posts message 11 with a null obj to the fragment's syncHandler, the
 * same message JifenResponseListener sends when its parsing fails.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class JifenErrorListener implements Response.ErrorListener {
    final SettingFragment fragment;

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.syncHandler.sendMessage(Message.obtain(fragment.syncHandler, 11, null));
    }

    JifenErrorListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }
}
