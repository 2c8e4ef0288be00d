/*
 * Opens the photo screen for a check-in entry, passing the photo's address along with a no_remove
 * flag set to true.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.ui.CheckInPhotoActivity;

final class PhotoClickListener
        implements View.OnClickListener {
    PhotoClickListener(CheckInListAdapter adapter, String photoUrl) { this.adapter = adapter; this.photoUrl = photoUrl; }

    @Override
    public final void onClick(View paramView) {
        Intent localIntent = new Intent(this.adapter.context, CheckInPhotoActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("photo_url", this.photoUrl);
        // Both extras travel in one Bundle under the keys photo_url and no_remove, and the photo
        // screen must read them by the same names.
        localBundle.putBoolean("no_remove", true);
        localIntent.putExtras(localBundle);
        this.adapter.context.startActivity(localIntent);
    }

    final CheckInListAdapter adapter;
    final String photoUrl;
}
