/*
 * On a failed rings-tree request, logs the error and clears the fragment's mBellParam before
 * posting message 6, the same message SettingTreeResponseListener sends, so the handler sees a
 * null result.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvaren.emicall.utils.Logger;

final class SettingTreeErrorListener implements Response.ErrorListener {
    final SettingFragment fragment;

    SettingTreeErrorListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger.errorWithThrowable("SettingFragment", error.getMessage(), error);
        fragment.mBellParam = null;
        fragment.syncHandler.sendEmptyMessage(6);
    }
}
