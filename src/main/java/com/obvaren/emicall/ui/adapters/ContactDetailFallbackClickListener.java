/*
 * Opens the detail page of the contact bound to this row by calling
 * MessageAdapter.startDetailActivity with the adapter's context.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;

/**
 * 联系人详细资料
 */
final class ContactDetailFallbackClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final ContactItem contactItem;

    ContactDetailFallbackClickListener(MessageAdapter adapter, ContactItem contactItem) {
        this.adapter = adapter;
        this.contactItem = contactItem;
    }

    @Override
    public final void onClick(View view) {
        // A missing contact produces the contact_not_exist toast instead, so startDetailActivity
        // only ever receives a real contact here.
        if (contactItem == null)
            Toast.makeText(adapter.context, R.string.contact_not_exist, Toast.LENGTH_SHORT).show();
        else
            adapter.startDetailActivity(adapter.context, contactItem);
    }
}
