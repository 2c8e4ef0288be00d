/*
 * Opens PreviewPhotoActivity when a contact's avatar is tapped. A local contact passes its uid and
 * esnhead, and any other contact passes a path built from esnhead and number.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

final class AvatarPreviewClickListener implements View.OnClickListener {
    final ContactDetailActivity activity;

    AvatarPreviewClickListener(ContactDetailActivity activity, Bitmap originAvatar) {
        this.activity = activity;
        avatar = originAvatar;
    }

    public final void onClick(View view) {
        // Nothing opens when no avatar bitmap was given at construction.
        if (avatar != null) {
            Intent intent = new Intent(activity, PreviewPhotoActivity.class);
            Bundle bundle = new Bundle();
            // Local contacts send "local" and "Key_esnhead". Others send only "path", which is the
            // esnhead text followed directly by the number, so esnhead "ab" and number "100" give
            // "ab100".
            if (activity.isLocal) {
                bundle.putInt("local", activity.contactItem.n_uid);
                bundle.putString("Key_esnhead", activity.contactItem.n_esnhead);
            } else {
                bundle.putString("path", (new StringBuilder()).append(activity.contactItem.n_esnhead).append(activity.contactItem.number).toString());
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    private final Bitmap avatar;
}
