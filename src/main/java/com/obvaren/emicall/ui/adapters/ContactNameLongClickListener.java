/*
 * Long-pressing sends an "@name" broadcast with the "name" extra set to "@" plus the contact's
 * display name, for example "@Sam".
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactNameLongClickListener implements View.OnLongClickListener {
    final MessageAdapter adapter;
    final ContactItem contact;

    ContactNameLongClickListener(MessageAdapter adapter, ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The broadcast is skipped for a null contact or name, but the press still counts as
        // handled because true is returned below.
        if ((this.contact != null) && (this.contact.displayname != null)) {
            Intent intent = new Intent("@name");
            intent.putExtra("name", "@" + this.contact.displayname);
            this.adapter.context.sendBroadcast(intent);
        }
        return true;
    }
}
