/*
 * Click handler that opens the contact detail screen through the adapter or, when no contact was
 * supplied, shows a short "contact does not exist" toast instead.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;

final class ContactOrToastClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	final ContactItem contact;
	ContactOrToastClickListener(MessageAdapter adapter, ContactItem contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		// Checking for null here means startDetailActivity is never handed a null contact.
		if(contact == null){
			Toast.makeText(adapter.context, R.string.contact_not_exist, Toast.LENGTH_SHORT).show();;
		}else{
			adapter.startDetailActivity(adapter.context, contact);
		}
	}
}
