/*
 * Opens the contact detail screen for the member whose avatar was tapped. It uses the adapter's
 * static helper, which does nothing when the contact is null or has no number.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class MemberAvatarClickListener implements View.OnClickListener {
	final ConferenceMemberAdapter adapter;
	final ContactItem me;

	MemberAvatarClickListener(ConferenceMemberAdapter adapter, ContactItem me) {
		this.adapter = adapter;
		this.me = me;
	}

	@Override
	public final void onClick(View v) {
		ConferenceMemberAdapter.toDetailContactActivity(adapter.context, me);
	}
}
