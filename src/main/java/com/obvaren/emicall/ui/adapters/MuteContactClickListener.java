/*
 * Asks for a member to be muted or unmuted by broadcasting "mute_contact" or "unmute_contact" with
 * the member's number. The holder's muted flag is read at click time, so the choice follows the
 * row's state when tapped.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

final class MuteContactClickListener implements View.OnClickListener {
	final ConferenceAdapter owner;
	final ConferenceAdapter.ConferenceViewHolder holder;
	final String number;

	MuteContactClickListener(ConferenceAdapter owner,
			ConferenceAdapter.ConferenceViewHolder holder, String number) {
		this.owner = owner;
		this.holder = holder;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		if (!holder.muted) {
			Intent intent = new Intent("mute_contact");
			intent.putExtra("number", number);
			owner.context.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("unmute_contact");
			intent.putExtra("number", number);
			owner.context.sendBroadcast(intent);
		}
	}
}
