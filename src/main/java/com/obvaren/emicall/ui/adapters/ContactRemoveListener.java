/*
 * Click handler that broadcasts an intent with action "remove_contact", carrying the contact's
 * name and account as extras, sent through the context of the ConferenceAdapter it was built with.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

final class ContactRemoveListener implements View.OnClickListener {
	final ConferenceAdapter host;
	final String contactName;
	final String account;

	ContactRemoveListener(ConferenceAdapter host, String contactName,
			String contactAccount) {
		this.host = host;
		this.contactName = contactName;
		this.account = contactAccount;
	}

	@Override
	public final void onClick(View view) {
		Intent ConferenceIntent = new Intent("remove_contact");
		ConferenceIntent.putExtra("name", contactName);
		ConferenceIntent.putExtra("account", account);
		host.context.sendBroadcast(ConferenceIntent);
	}
}
