/*
 * Rebuilds the fragment's allContacts on a background thread.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.WebContactInfo;

final class ContactLoadThread extends Thread {
	final DialerFragment fragment;

	ContactLoadThread(DialerFragment dialerFragment, String string) {
		super(string);
		fragment = dialerFragment;
	}

	public final void run() {
		// allContacts is first replaced by the list from WebContactInfo; the local selectable
		// contacts are then appended to that same list object.
		fragment.allContacts = WebContactInfo.getInstance()
				.getWebContactList();
		fragment.allContacts.addAll(LocalContactDBHelper.getInstance()
				.getLocalSelectContactList());
	}
}
