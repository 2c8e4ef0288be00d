/*
 * Handles the confirm button of the update dialog. It dismisses the dialog and starts the
 * UpdateManager service with the app name and a download URL, keeping the intent on the home
 * screen.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UpdateManager;

final class UpdateConfirmListener implements android.view.View.OnClickListener {

    final VersionCheckListener listener;

    UpdateConfirmListener(VersionCheckListener versionchecklistener)
    {
        listener = versionchecklistener;
    }

    @Override
    public final void onClick(View view)
    {
        Logger.info("EmiSipHome", "onclick txt confirm");
        listener.home.upDialog.dismiss();
        EmiCallApplication emicallapplication = listener.home.app;
        String s = (new StringBuilder("http://")).append(EmiCallApplication.getCurrentSipProfile().getServerHost()).append(":").append(WebUrlManager.sipPort).append("/d").toString();
        if (ServerUtils.isExtendedProvince(listener.home))
        {
            PreferenceStore store = new PreferenceStore(listener.home);
            s = (new StringBuilder("http://")).append(store.getValue("download_server_url")).append("/custom/").append(store.getString("province", "Jiangsu")).append("/d.php").toString();
        }
        listener.home.updateIntent = new Intent(listener.home, UpdateManager.class);
        listener.home.updateIntent.putExtra("app_name", "emicall");
        listener.home.updateIntent.putExtra("down_url", s);
        listener.home.startService(listener.home.updateIntent);
    }
}
