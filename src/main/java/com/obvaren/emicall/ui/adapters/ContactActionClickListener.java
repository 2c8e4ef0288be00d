/*
 * Click handler that forwards its contact and the row's message button to
 * ContactsAdapter.sendMessage.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactActionClickListener implements View.OnClickListener {

    final ContactsAdapter adapter;

    final ContactItem contact;

    final ContactsAdapter.ViewHolder holder;

    ContactActionClickListener(final ContactsAdapter adapter,
                               final ContactItem contact,
                               final ContactsAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {
        // The button is read from the holder at click time, not when the listener was built.
        ContactsAdapter.sendMessage(this.adapter, this.contact, holder.messageButton);
    }
}
