/*
 * Update button handler for the version-check dialog: it dismisses the dialog, builds a download
 * URL, then starts the UpdateManager service with that URL and the app name before closing the
 * about screen.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UpdateManager;

final class UpdateClickListener implements View.OnClickListener {
    final AboutActivity.CheckVersionTask owner;

    UpdateClickListener(AboutActivity.CheckVersionTask checkversiontask) {
        owner = checkversiontask;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.updateDialog.dismiss();
        // The default URL points at the current SIP profile's server host on the shared SIP port,
        // with the path /d.
        String updateUrl = "http://" +
                owner.activity.app.getCurrentSipProfile().getServerHost() +
                ":" + WebUrlManager.sipPort + "/d";

        // Extended provinces download from a province-specific path on the configured server
        if (ServerUtils.isExtendedProvince(owner.activity)) {
            // The server address comes from the stored download_server_url value, and the province
            // falls back to Jiangsu when none is saved.
            PreferenceStore preferenceStore = new PreferenceStore(owner.activity);
            String url = preferenceStore.getValue("download_server_url");
            String province = preferenceStore.getString("province", "Jiangsu");
            updateUrl = "http://" + url + "/custom/" + province + "/d.php";
        }

        // The intent is also stored in the activity's field before the service starts.
        owner.activity.intent = new Intent(owner.activity, UpdateManager.class);
        owner.activity.intent.putExtra("app_name", "emicall");
        owner.activity.intent.putExtra("down_url", updateUrl);
        owner.activity.startService(owner.activity.intent);
        owner.activity.finish();
    }
}
