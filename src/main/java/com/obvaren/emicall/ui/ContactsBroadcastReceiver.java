/*
 * Turns broadcasts about contacts and storage into messages for the fragment's sync handler, which
 * does the reloading. Most actions post message 5, which refreshes the current list.
 * load_localcontact posts 7, which refreshes only while private contacts are shown.
 * refresh_web_group posts 300, which rebuilds the group tree.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.utils.Logger;

final class ContactsBroadcastReceiver extends BroadcastReceiver {
	
	final ContactsFragment fragment;
	
	ContactsBroadcastReceiver(ContactsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("ContactsFragment", "Received action:" + action);
		if (action.equals("add_favorite_contact")) {
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(5));
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
				|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(5));
		} else if (action.equals("load_webcontact")) {
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(5));
		} else if (action.equals("load_localcontact")) {
			fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(7));
		} else if (action.equals("contact_deleted")) {
			// Deleting or updating a contact first clears the search box and the searching flag,
			// because message 5 skips the refresh while a search is active.
			fragment.edSeachContacts.setText("");
			fragment.isSearching = false;
			fragment.syncHandler.sendEmptyMessage(5);
		} else if (action.equals("contact_updated")) {
			fragment.edSeachContacts.setText("");
			fragment.isSearching = false;
			fragment.syncHandler.sendEmptyMessage(5);
		}
		else if (action.equals("refresh_web_group")){
			fragment.syncHandler.sendEmptyMessage(300);
		}
	}

}
;
