/*
 * Opens the contact detail screen for a tapped group member, but only if the member has a positive
 * uid and at least one of number, mobile or telephone is set.
 */
package com.obvaren.emicall.ui.messages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

final class ContactItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final MessageDisplayActivity activity;

	ContactItemClickListener(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		ContactItem item = (ContactItem) activity.members.get(position);
		// A null item, a uid of zero or below, or all three phone fields empty makes the tap do
		// nothing.
		if (item != null && item.n_uid > 0)
			if (!TextUtils.isEmpty(item.number)
					|| !TextUtils.isEmpty(item.mobile)
					|| !TextUtils.isEmpty(item.telephone)) {
				String contactId = String.valueOf(item.n_uid);
				android.content.Intent intent = new android.content.Intent();
				Bundle bundle = new Bundle();
				// The detail screen is keyed by the uid as a string, for example uid 42 becomes
				// "42", plus the esnhead and whether the contact came from local contacts.
				bundle.putString("Key_ID", contactId);
				bundle.putString("Key_esnhead", item.n_esnhead);
				bundle.putBoolean("isLocal", item.isFromLocalContacts);
				intent.putExtras(bundle);
				intent.setClass(activity,
						com.obvaren.emicall.ui.ContactDetailActivity.class);
				activity.startActivity(intent);
			}
	}
}
