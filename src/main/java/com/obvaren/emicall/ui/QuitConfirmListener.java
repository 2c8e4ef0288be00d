/*
 * Confirms quitting: it closes the dialog, stores has_been_quit as true and then calls the
 * fragment's disconnectAndQuit.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class QuitConfirmListener implements android.view.View.OnClickListener {
    final SettingFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.dialog.cancel();
        // The flag is written before disconnectAndQuit runs.
        fragment.prefProviderWrapper.put("has_been_quit", true);
        fragment.disconnectAndQuit();
        fragment.dialog.cancel();
    }

    QuitConfirmListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }
}
