/*
 * Opens the contact detail screen on each click by passing the adapter's own context and the
 * contact captured at construction to MessageAdapter.startDetailActivity.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactDetailClickListener5 implements View.OnClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactDetailClickListener5(MessageAdapter messageAdapter, ContactItem contactItem) {
        this.adapter = messageAdapter;
        this.contact = contactItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.startDetailActivity(this.adapter.context, this.contact);
    }
}
