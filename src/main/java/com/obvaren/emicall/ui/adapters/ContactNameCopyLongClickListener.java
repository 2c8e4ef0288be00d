/*
 * Broadcasts the contact's display name, prefixed with @ (such as "@Sam"), as the "name" extra of
 * an "@name" Intent when the view is long-pressed.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactNameCopyLongClickListener
        implements View.OnLongClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactNameCopyLongClickListener(MessageAdapter adapter, ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Nothing is broadcast for a null contact or display name, yet true is still returned, so
        // no further long-click handling runs.
        if ((this.contact != null) && (this.contact.displayname != null)) {
            Intent intent = new Intent("@name");
            intent.putExtra("name", "@" + this.contact.displayname);
            this.adapter.context.sendBroadcast(intent);
        }
        return true;
    }
}
