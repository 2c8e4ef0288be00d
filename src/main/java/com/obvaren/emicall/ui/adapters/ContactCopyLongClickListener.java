/*
 * Broadcasts an "@name" Intent on long press, with the contact's display name behind an @ sign:
 * display name "Sam" becomes "@Sam". A null contact or name sends nothing, and the press is
 * reported as consumed either way.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactCopyLongClickListener implements View.OnLongClickListener {
    final MessageAdapter adapter;
    final ContactItem contactItem;

    ContactCopyLongClickListener(MessageAdapter adapter, ContactItem contactItem) {
        this.adapter = adapter;
        this.contactItem = contactItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (contactItem != null && contactItem.displayname != null) {
            Intent intent = new Intent("@name");
            intent.putExtra("name", "@" + contactItem.displayname);
            adapter.context.sendBroadcast(intent);
        }
        return true;
    }
}
