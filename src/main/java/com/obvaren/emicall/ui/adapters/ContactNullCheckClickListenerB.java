/*
 * Handles a click on a contact. If a contact was captured, it opens that contact's detail screen
 * through MessageAdapter.startDetailActivity using the adapter's context. If no contact was
 * captured, it shows a short contact_not_exist toast instead.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;

final class ContactNullCheckClickListenerB implements View.OnClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactNullCheckClickListenerB(MessageAdapter messageAdapter, ContactItem contactItem) {
        this.adapter = messageAdapter;
        this.contact = contactItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.contact == null) {
            Toast.makeText(this.adapter.context, R.string.contact_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            this.adapter.startDetailActivity(this.adapter.context, this.contact);
        }
    }
}
