/*
 * Cancels the setting fragment's dialog when the bound view is clicked, which also runs any cancel
 * listener on that dialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class DialogCancelListener implements android.view.View.OnClickListener {
    final SettingFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.dialog.cancel();
    }

    DialogCancelListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }
}
