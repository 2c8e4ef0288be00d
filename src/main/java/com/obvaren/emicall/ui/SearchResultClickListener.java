/*
 * Opens the contact detail screen for a tapped search result, using the same bundle keys as the
 * list listeners, and then clears the search box.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	final ContactsFragment fragment;
	
	SearchResultClickListener(ContactsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes searchList, which must match the result rows currently shown.
		ContactItem ci = (ContactItem) fragment.searchList.get(position);
		String uid = String.valueOf(ci.n_uid);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("Key_ID", uid);
		bundle.putString("Key_esnhead", ci.n_esnhead);
		bundle.putBoolean("isLocal", ci.isFromLocalContacts);
		// Unlike the list listeners, the phone comes straight from the result's number field, with
		// no fallback through the other phone fields.
		bundle.putString("phone_number", ci.number);
		bundle.putBoolean("contact_manage", true);
		intent.putExtras(bundle);
		intent.setClass(fragment.getActivity(), ContactDetailActivity.class);
		fragment.getActivity().startActivity(intent);
		fragment.edSeachContacts.setText("");
	}
	
};
