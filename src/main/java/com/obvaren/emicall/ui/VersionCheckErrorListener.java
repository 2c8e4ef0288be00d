/*
 * Logs a failed version-check request with its error, then clears the home screen's isCheckVersion
 * flag, as the success listener does when it finishes.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvaren.emicall.utils.Logger;

final class VersionCheckErrorListener
    implements Response.ErrorListener {

    final EmiSipHome home;

    VersionCheckErrorListener(EmiSipHome emiSipHome)
    {
        home = emiSipHome;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        Logger.errorWithThrowable("EmiSipHome", error.getMessage(), error);
        home.isCheckVersion = false;
    }
}
