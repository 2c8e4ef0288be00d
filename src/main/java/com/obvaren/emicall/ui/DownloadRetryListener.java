/*
 * Retries the initial database download from the home screen's setup dialog, but only while the
 * network is available and the connection is valid.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.SyncServiceHelper;

final class DownloadRetryListener implements View.OnClickListener {

    final EmiSipHome home;

    DownloadRetryListener(EmiSipHome emiSipHome) {
        home = emiSipHome;
    }

    @Override
    public final void onClick(View view) {
        home.setupDialog.cancel();
        if (home.prefProviderWrapper.isNetworkAvailable() && home.prefProviderWrapper.isConnectionValid()) {
            SyncServiceHelper.getInstance(home.getApplicationContext()).startDatabaseLoad(home.app);
            // Message 1 makes EmiSipHomeHandler show the non-cancelable download progress dialog.
            home.handler.sendEmptyMessage(1);
        } else {
            // When offline, only a failure toast is shown and no load starts.
            Toast.makeText(home, home.getString(R.string.edit_download_faild_message), Toast.LENGTH_SHORT).show();
        }
    }
}
