/*
 * On long press, sends an "@name" broadcast whose "name" extra is the display name behind an @
 * sign, for example "@Sam".
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactLongCopyListener
        implements View.OnLongClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactLongCopyListener(MessageAdapter adapter, ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Both null checks guard the string concatenation. The method returns true either way, so
        // the long press is consumed even when nothing was sent.
        if ((this.contact != null) && (this.contact.displayname != null)) {
            Intent intent = new Intent("@name");
            intent.putExtra("name", "@" + this.contact.displayname);
            this.adapter.context.sendBroadcast(intent);
        }
        return true;
    }
}
