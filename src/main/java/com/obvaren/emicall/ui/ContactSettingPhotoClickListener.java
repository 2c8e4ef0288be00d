/*
 * Opens PreviewPhotoActivity for the contact returned by WebUrlManager, passing that contact's
 * number under "path".
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.account.WebUrlManager;

final class ContactSettingPhotoClickListener implements View.OnClickListener {
    final ContactSettingActivity activity;

    ContactSettingPhotoClickListener(ContactSettingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(activity, PreviewPhotoActivity.class);
        Bundle bundle = new Bundle();
        // Unlike AvatarPreviewClickListener, "path" here holds only the number, with no esnhead
        // prefix.
        bundle.putString("path", WebUrlManager.getInstance().getContact().number);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
