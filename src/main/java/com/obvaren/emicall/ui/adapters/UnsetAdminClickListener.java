/*
 * Removes the admin role from a contact shown in ContactListAdapter, then refreshes the list.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class UnsetAdminClickListener implements View.OnClickListener {

    final ContactListAdapter adapter;

    final ContactItem contact;

    UnsetAdminClickListener(final ContactListAdapter adapter, final ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View v) {
        this.contact.setAdminRole(false);
        // The refresh reruns getView, which for an n_uid 0 row hides the admin icon and shows the
        // plain icon.
        this.adapter.notifyDataSetChanged();
    }
}
