/*
 * Handles the confirm button of the update dialog: it closes the activity's updateDialog and
 * broadcasts the activity's latestVersion and versionName so that a receiver of that action can
 * react.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

final class AboutUpdateClickListener implements View.OnClickListener {

    final AboutActivity.CheckVersionTask owner;

    AboutUpdateClickListener(AboutActivity.CheckVersionTask checkversiontask) {
        owner = checkversiontask;
    }

    public final void onClick(View view) {
        owner.activity.updateDialog.dismiss();
        Intent intent = new Intent("com.emicall.newversion");
        intent.putExtra("com.emicall.webversion", owner.activity.latestVersion);
        intent.putExtra("com.emicall.versionname", owner.activity.versionName);
        owner.activity.sendBroadcast(intent);
    }
}
