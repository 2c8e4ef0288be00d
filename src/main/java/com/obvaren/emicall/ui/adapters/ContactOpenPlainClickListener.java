/*
 * Calls startDetailActivity for the stored contact on every click. There is no null guard, so a
 * null contact is passed on as is.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactOpenPlainClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactOpenPlainClickListener(MessageAdapter adapter, ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.startDetailActivity(this.adapter.context, this.contact);
    }
}
