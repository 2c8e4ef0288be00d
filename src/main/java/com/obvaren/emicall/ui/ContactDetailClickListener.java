/*
 * Opens the contact detail screen for one contact row in the group contacts list.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ContactDetailClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		// The numeric uid travels as a string under "Key_ID". The screen is also told it was
		// opened from source 1 and that calling is turned off there.
		String key = String.valueOf(this.item.n_uid);
		Intent startIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("Key_ID", key);
		mBundle.putString("Key_esnhead", this.item.n_esnhead);
		mBundle.putInt("from", 1);
		mBundle.putBoolean("disablecall", true);
		startIntent.putExtras(mBundle);
		// The fragment's parent activity is both the Intent's context and the activity that starts
		// it, so that parent must be non-null when the row is tapped.
		startIntent.setClass(this.adapter.fragment.parent, ContactDetailActivity.class);
		this.adapter.fragment.parent.startActivity(startIntent);
	}

	ContactDetailClickListener(GroupContactsListFragment.GroupContactsAdapter adapter, ContactItem item)
	{
		this.adapter = adapter;
		this.item = item;
	}

	final GroupContactsListFragment.GroupContactsAdapter adapter;
	final ContactItem item;
}
