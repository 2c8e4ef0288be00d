/*
 * On a long press, broadcasts an "@name" action through the adapter's context, with the contact's
 * display name prefixed by "@" in the "name" extra; for example "Ann" is sent as "@Ann".
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactNameLongClickListenerB implements View.OnLongClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactNameLongClickListenerB(MessageAdapter messageAdapter, ContactItem contactItem) {
        this.adapter = messageAdapter;
        this.contact = contactItem;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // A null contact or null name sends nothing, but true is still returned, so the press is
        // consumed either way.
        if (this.contact == null || this.contact.displayname == null) {
            return true;
        }
        Intent intent = new Intent("@name");
        intent.putExtra("name", "@" + this.contact.displayname);
        this.adapter.context.sendBroadcast(intent);
        return true;
    }
}
