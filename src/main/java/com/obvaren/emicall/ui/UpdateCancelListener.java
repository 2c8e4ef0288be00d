/*
 * Handles the cancel button of the update dialog. It dismisses the dialog, then quits when the
 * installed version is below the forced minimum, or flags a new version when only the web version
 * is newer.
 */
package com.obvaren.emicall.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class UpdateCancelListener implements android.view.View.OnClickListener {

    final VersionCheckListener listener;

    UpdateCancelListener(VersionCheckListener versionchecklistener)
    {
        listener = versionchecklistener;
    }

    @Override
    public final void onClick(View view)
    {
        Logger.info("EmiSipHome", "onclick txt cancel");
        listener.home.upDialog.dismiss();
        // Both versions must be present before they are parsed as integers, and nothing here
        // catches a non-numeric value.
        if (TextUtils.isEmpty(listener.home.versionInForce) || TextUtils.isEmpty(listener.home.versionInWeb))
            return;
        // For example, installed 5 with forced 6 quits, while forced 4 with web 7 sets
        // hasNewVersion and refreshes the version setting.
        if (listener.home.versionCode2 < Integer.valueOf(listener.home.versionInForce).intValue()) {
            listener.home.disconnectAndQuit();
            return;
        }
        if (listener.home.versionCode2 < Integer.valueOf(listener.home.versionInWeb).intValue())
        {
            listener.home.hasNewVersion = true;
            listener.home.updateVersionSetting();
        }
    }
}
