/*
 * Passes a click on to the fragment's chkOnlineUsers, which does all the work.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class OnlineUsersClickListener implements View.OnClickListener{
	final ContactsFragment fragment;
	OnlineUsersClickListener(ContactsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.chkOnlineUsers();

	}
};
