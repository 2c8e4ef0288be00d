/*
 * Handles taps on the fragment's contact list the same way as the company list. Groups set the
 * current group and post a refresh message. Contacts open the detail screen with their id, head
 * value, local flag and first non-empty phone number.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

final class ContactListClickListener implements AdapterView.OnItemClickListener {
	final ContactsFragment fragment;
	
	ContactListClickListener(ContactsFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes contactList directly, so the list must not change between drawing and
		// the tap.
		ContactItem ci = (ContactItem) fragment.contactList.get(position);
		if (ci.isGroup) {
			// is group
			fragment.currentEsnhead = ci.n_esnhead;
			fragment.currentGroup = String.valueOf(ci.n_uid);
			fragment.groupSet = fragment.currentGroup;
			// Message 5 reloads the list for the chosen group, but the handler skips it while
			// isSearching is true.
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(5));

		} else {
			String phone = "";

			// Priority is mobile, then telephone, office phone and other phone; with none set, an
			// empty number is sent.
			if (!TextUtils.isEmpty(ci.mobile)) {
				phone = ci.mobile;
			} else if (!TextUtils.isEmpty(ci.telephone)) {
				phone = ci.telephone;
			} else if (!TextUtils.isEmpty(ci.office_phone)) {
				phone = ci.office_phone;
			} else if (!TextUtils.isEmpty(ci.other_phone)) {
				phone = ci.other_phone;
			}

			String uid = String.valueOf(ci.n_uid);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Key_ID", uid);
			bundle.putString("Key_esnhead", ci.n_esnhead);
			bundle.putBoolean("isLocal", ci.isFromLocalContacts);
			bundle.putBoolean("contact_manage", true);
			bundle.putString("phone_number", phone);
			intent.putExtras(bundle);
			intent.setClass(fragment.getActivity(), ContactDetailActivity.class);
			fragment.getActivity().startActivity(intent);
		}
	}		
};
