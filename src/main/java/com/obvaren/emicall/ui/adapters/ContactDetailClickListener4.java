/*
 * Opens the stored contact's detail page through MessageAdapter.startDetailActivity on every
 * click. It has no null check, so a null contact is passed on unchanged.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactDetailClickListener4
        implements View.OnClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactDetailClickListener4(MessageAdapter adapter, ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.startDetailActivity(this.adapter.context, this.contact);
    }
}
