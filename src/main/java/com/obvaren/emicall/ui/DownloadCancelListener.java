/*
 * Handles the cancel control in the update download dialog. It closes the dialog, stops the update
 * service if one was started, and quits the app when the running version is older than the forced
 * minimum.
 */
package com.obvaren.emicall.ui;

import android.text.TextUtils;
import android.view.View;

final class DownloadCancelListener implements android.view.View.OnClickListener {

    DownloadCancelListener(HomeActionReceiver homeactionreceiver) {
        this.receiver = homeactionreceiver;
    }

    @Override
    public final void onClick(View view) {
        this.receiver.home.mDownloadDialog.dismiss();
        // updateIntent is null unless the down_start broadcast created it.
        if (this.receiver.home.updateIntent != null)
            this.receiver.home.stopService(this.receiver.home.updateIntent);
        // The forced-update check quits when versionInForce is set and greater. For example,
        // versionInForce "12" with versionCode2 11 quits, but an empty versionInForce never does.
        if (!TextUtils.isEmpty(this.receiver.home.versionInForce)
                && this.receiver.home.versionCode2 < Integer
                        .valueOf(this.receiver.home.versionInForce).intValue())
            this.receiver.home.disconnectAndQuit();
    }

    final HomeActionReceiver receiver;
}
