/*
 * Opens ContactDetailActivity for the contact bound to a conference-selection image, passing its
 * id, esnhead, local flag and a chosen phone number as extras, and does nothing when the row had
 * no contact.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.ui.ContactDetailActivity;

final class ConferenceSelectClickListener implements View.OnClickListener {

    final ConferenceSelectAdapter adapter;

    final ContactItem contact;

    ConferenceSelectClickListener(final ConferenceSelectAdapter adapter,
                                  final ContactItem contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View v) {
        if (this.contact != null) {
            // Opens the contact details only when the contact has some phone number
            if (!TextUtils.isEmpty(this.contact.number)
                    || !TextUtils.isEmpty(this.contact.mobile)
                    || !TextUtils.isEmpty(this.contact.telephone)) {
                // The number sent is the first non-empty one of mobile, telephone, office_phone
                // and other_phone; if the check above passed only through number, phoneNumber
                // stays the empty string.
                String phoneNumber = "";
                if (!TextUtils.isEmpty(this.contact.mobile)) {
                    phoneNumber = this.contact.mobile;
                } else if (!TextUtils.isEmpty(this.contact.telephone)) {
                    phoneNumber = this.contact.telephone;
                } else if (!TextUtils.isEmpty(this.contact.office_phone)) {
                    phoneNumber = this.contact.office_phone;
                } else if (!TextUtils.isEmpty(this.contact.other_phone)) {
                    phoneNumber = this.contact.other_phone;
                }
                // n_uid is passed as text under Key_ID, so the receiving screen reads a string
                // rather than a number.
                final String contactId = String.valueOf(this.contact.n_uid);
                final Intent it = new Intent();
                final Bundle info = new Bundle();
                info.putString("Key_ID", contactId);
                info.putString("Key_esnhead", this.contact.n_esnhead);
                info.putBoolean("isLocal", this.contact.isFromLocalContacts);
                info.putString("phone_number", phoneNumber);
                it.putExtras(info);
                // The adapter's context is reused both to target the activity class and to start
                // it.
                it.setClass(this.adapter.context, ContactDetailActivity.class);
                this.adapter.context.startActivity(it);
            }
        }
    }
}
