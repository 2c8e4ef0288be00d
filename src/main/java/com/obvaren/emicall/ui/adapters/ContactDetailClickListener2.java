package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

/**
 * Opens the detail screen for the contact captured when the listener was created.
 */
final class ContactDetailClickListener2 implements View.OnClickListener {
	final MessageAdapter adapter;
	final ContactItem contact;
	ContactDetailClickListener2(MessageAdapter adapter, ContactItem contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		adapter.startDetailActivity(adapter.context, contact);
	}
}
