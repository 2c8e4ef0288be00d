/*
 * Handles the photo dialog's first option: it closes the dialog, then calls takePhoto on
 * ContactSettingActivity.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ContactSettingOptionOneClickListener implements View.OnClickListener {

    final ContactSettingActivity activity;

    ContactSettingOptionOneClickListener(ContactSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.dialog.dismiss();
        activity.takePhoto();
    }
}
