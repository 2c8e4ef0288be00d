/*
 * Removes one phone number from a ReserveMemberAdapter's list when its avatar is clicked, then
 * refreshes the list and rewrites the member-count label. Nothing is removed when the number
 * equals the given contact's mobile or telephone, or when the adapter was built as not removable.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class ConferenceRemoveClickListener implements View.OnClickListener
{
	final ReserveMemberAdapter adapter;
	final ContactItem item;
	final String phone;
	final int position;

	ConferenceRemoveClickListener(ReserveMemberAdapter adapter, ContactItem item,
			String phone, int position)
	{
		this.adapter = adapter;
		this.item = item;
		this.phone = phone;
		this.position = position;
	}

	public void onClick(View view)
	{
		if ((!this.item.mobile.equals(this.phone))
				&& (!this.item.telephone.equals(this.phone))
				&& (this.adapter.removable))
		{
			// position was captured when the row was bound; the size check skips the removal when
			// the list has since shrunk to that size or below.
			if (this.position < adapter.phones.size()) {
				adapter.phones.remove(this.position);
				this.adapter.notifyDataSetChanged();
			}
			// The label is rebuilt from the list's current size, e.g. "3人" for three numbers.
			this.adapter.countView.setText(adapter.getPhones().size() + "人");
		}
	}
}
