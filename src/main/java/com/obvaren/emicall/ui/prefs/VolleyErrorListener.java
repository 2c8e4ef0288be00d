/*
 * Volley error listener tied to PrefsMainActivity; it only logs the error's message and the error
 * itself under the Prefsmain tag, and changes no screen state.
 */
package com.obvaren.emicall.ui.prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvaren.emicall.utils.Logger;

final class VolleyErrorListener implements Response.ErrorListener
{
    final PrefsMainActivity activity;

    VolleyErrorListener(PrefsMainActivity paramPrefsMainActivity)
    {
        this.activity = paramPrefsMainActivity;
    }


    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger.errorWithThrowable("Prefsmain",
                error.getMessage(), error);
     }
}
