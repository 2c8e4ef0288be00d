/*
 * Grants the admin role to a contact shown in ContactListAdapter, then refreshes the list.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class SetAdminClickListener implements View.OnClickListener {

    final ContactListAdapter adapter;

    final ContactItem contact;

    SetAdminClickListener(final ContactListAdapter adapter, final ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View v) {
        this.contact.setAdminRole(true);
        // The refresh reruns getView, which for an n_uid 0 row hides the plain icon and shows the
        // admin icon.
        this.adapter.notifyDataSetChanged();
    }
}
