/*
 * Stores the picked permission on the contact being edited as its list position cast to a byte,
 * shows the matching label, and closes durationDialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

final class ContactEditPermissionItemClickListener implements AdapterView.OnItemClickListener {
    final ContactEditActivity activity;

    ContactEditPermissionItemClickListener(ContactEditActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.tvPermission.setText(activity.permissionItems[position]);
        // The stored value is the row index, so the third row stores 2.
        activity.contactItem.permission = (byte) position;
        activity.durationDialog.dismiss();
    }
}
