/*
 * Click handler that forwards its contact and the row's message button to ContactsAdapter.sendSms.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactActionAltClickListener implements View.OnClickListener {

    final ContactsAdapter adapter;

    final ContactItem contact;

    /**
     * The holder is kept instead of the button, so the click passes whatever holder.messageButton
     * refers to when the click happens.
     */
    final ContactsAdapter.ViewHolder holder;

    ContactActionAltClickListener(final ContactsAdapter adapter,
                                  final ContactItem contact,
                                  final ContactsAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View arg0) {
        // This mirrors ContactActionClickListener but calls sendSms.
        ContactsAdapter.sendSms(this.adapter, this.contact, holder.messageButton);
    }
}
