/*
 * Handles the photo dialog's second option: it closes the dialog, then calls pickImageFromGallery
 * on ContactSettingActivity.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ContactSettingOptionTwoClickListener implements View.OnClickListener {
    final ContactSettingActivity activity;

    ContactSettingOptionTwoClickListener(ContactSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.dialog.dismiss();
        activity.pickImageFromGallery();
    }
}
