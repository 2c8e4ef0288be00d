/*
 * Opens the contact detail screen when a contact's avatar in the grid is tapped. The contact and
 * the grid adapter are captured when the listener is built. The adapter supplies the context that
 * starts the activity. The contact's id, its avatar value, its local flag and one chosen phone
 * number travel to ContactDetailActivity as bundle extras.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ContactDetailActivity;

final class ContactClickListener implements View.OnClickListener {
    final ContactGridAdapter adapter;
    final ContactItem contact;

    ContactClickListener(ContactGridAdapter adapter, ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        ContactItem contactItem = this.contact;
        ContactGridAdapter contactGridAdapter = this.adapter;
        Intent myIntent = new Intent();
        // The grid passes null for numbers with no stored contact, so tapping such an avatar does
        // nothing.
        if (contactItem != null) {
            // The detail screen opens only when at least one of number, mobile or telephone is
            // set.
            if (!TextUtils.isEmpty(contactItem.number)
                    || !TextUtils.isEmpty(contactItem.mobile)
                    || !TextUtils.isEmpty(contactItem.telephone)) {
                String number = "";
                // Picks the first non-empty phone in the order mobile, telephone, office, other.
                // If only number is set, phone_number is sent as the empty string.
                if (!TextUtils.isEmpty(contactItem.mobile)) {
                    number = contactItem.mobile;
                } else if (!TextUtils.isEmpty(contactItem.telephone)) {
                    number = contactItem.telephone;
                } else if (!TextUtils.isEmpty(contactItem.office_phone)) {
                    number = contactItem.office_phone;
                } else if (!TextUtils.isEmpty(contactItem.other_phone)) {
                    number = contactItem.other_phone;
                }
                Bundle bundle = new Bundle();
                // The numeric uid is sent as a string under Key_ID.
                String id = String.valueOf(contact.n_uid);

                bundle.putString("Key_ID", id);
                bundle.putString("Key_esnhead", contact.n_esnhead);
                bundle.putBoolean("isLocal", contactItem.isFromLocalContacts);
                bundle.putString("phone_number", number);
                myIntent.putExtras(bundle);

                myIntent.setClass(contactGridAdapter.context, ContactDetailActivity.class);
                contactGridAdapter.context.startActivity(myIntent);
            }
        }
    }
}
