/*
 * Opens the contact detail screen for a department contact row. The contact's uid and esnhead go
 * in a bundle with "from" set to 1 and "disablecall" set to true, and the activity is started from
 * the holder's activity.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactDetailClickListener2 implements View.OnClickListener {
	final DepartContactsListFragment.DepartContactsHolder host;
	final ContactItem contact;

	ContactDetailClickListener2(
			DepartContactsListFragment.DepartContactsHolder host,
			ContactItem contact) {
		this.host = host;
		this.contact = contact;
	}

	@Override
	public final void onClick(View v) {
		String id = String.valueOf(this.contact.n_uid);
		// A uid whose string form is empty or "0" opens nothing.
		if ((TextUtils.isEmpty(id)) || (id.equals("0")))
			return;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("Key_ID", id);
		bundle.putString("Key_esnhead", this.contact.n_esnhead);
		bundle.putInt("from", 1);
		bundle.putBoolean("disablecall", true);
		intent.putExtras(bundle);
		intent.setClass(this.host.activity, ContactDetailActivity.class);
		this.host.activity.startActivity(intent);
	}
}
