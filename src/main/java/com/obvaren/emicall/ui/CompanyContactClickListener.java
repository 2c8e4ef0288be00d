/*
 * Handles taps on the company contact list. A group row becomes the fragment's current group and
 * the fragment's sync handler is asked to reload. A person row opens the contact detail screen
 * with its id, head value and first available phone number.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

final class CompanyContactClickListener implements AdapterView.OnItemClickListener {
	
	final ContactsFragment fragment; 
	
	CompanyContactClickListener(ContactsFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes companyList directly, so that list must still match the rows the
		// adapter shows.
		ContactItem ci = (ContactItem) fragment.companyList.get(position);
		if (ci.isGroup) {
			fragment.currentEsnhead = ci.n_esnhead;
			fragment.currentGroup = String.valueOf(ci.n_uid);
			fragment.groupSet = fragment.currentGroup;

			// Message 5 makes the handler refresh the company or private list for the new group,
			// unless a search is running.
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(5));

		} else {
			String ui = String.valueOf(ci.n_uid);

			String phone = "";

			// Takes the first non-empty of mobile, telephone, office and other phone; if all are
			// empty, the empty string is passed on.
			if (!TextUtils.isEmpty(ci.mobile)) {
				phone = ci.mobile;
			} else if (!TextUtils.isEmpty(ci.telephone)) {
				phone = ci.telephone;
			} else if (!TextUtils.isEmpty(ci.office_phone)) {
				phone = ci.office_phone;
			} else if (!TextUtils.isEmpty(ci.other_phone)) {
				phone = ci.other_phone;
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Key_ID", ui);
			bundle.putString("Key_esnhead", ci.n_esnhead);
			bundle.putString("phone_number", phone);
			bundle.putBoolean("isLocal", ci.isFromLocalContacts);
			bundle.putBoolean("contact_manage", true);
			intent.putExtras(bundle);
			intent.setClass(fragment.getActivity(), ContactDetailActivity.class);
			fragment.getActivity().startActivity(intent);
		}
		
	}
		
};
