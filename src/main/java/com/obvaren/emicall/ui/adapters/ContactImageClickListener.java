/*
 * Opens the contact detail screen for a conference row when its head image is tapped.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactImageClickListener
        implements View.OnClickListener {
    ContactImageClickListener(ConferenceAdapter conferenceAdapter, ContactItem contactInfo) {
        this.adapter = conferenceAdapter;
        this.contact = contactInfo;
    }

    @Override
    public final void onClick(View paramView) {
        // The contact may be null or have no numbers, and in either case showContactDetail returns
        // without starting anything.
        ConferenceAdapter.showContactDetail(this.adapter.context, this.contact);
    }

    final ConferenceAdapter adapter;
    final ContactItem contact;
}
