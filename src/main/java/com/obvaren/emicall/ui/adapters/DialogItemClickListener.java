package com.obvaren.emicall.ui.adapters;

import android.content.DialogInterface;
import android.widget.ImageView;

/**
 * Handles a choice in the group dialog: action type 0 adds the keyed item at the position to a
 * group, and any other value removes it.
 */
final class DialogItemClickListener implements DialogInterface.OnClickListener {
    final ContactsAdapter contactsAdapter;
    final ImageView imageView;
    final int actionType;
    final String key;
    final int position;

    DialogItemClickListener(ContactsAdapter contactsAdapter, ImageView imageView, int i, String str, int i2) {
        this.contactsAdapter = contactsAdapter;
        this.imageView = imageView;
        this.actionType = i;
        this.key = str;
        this.position = i2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The image view is disabled for the whole group chat or group SMS call and enabled again
        // once it returns.
        this.imageView.setEnabled(false);
        if (this.actionType == 0) {
            // The current dialogShowing flag, set by the radio buttons (all groups = with
            // sub-groups), is passed along with the enterprise head and group id.
            ContactsAdapter.sendGroupMessage(this.contactsAdapter, this.key, this.position, this.contactsAdapter.dialogShowing);
        } else {
            ContactsAdapter.sendGroupSms(this.contactsAdapter, this.key, this.position, this.contactsAdapter.dialogShowing);
        }
        this.imageView.setEnabled(true);
    }
}
