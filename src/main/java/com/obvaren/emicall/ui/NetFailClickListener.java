package com.obvaren.emicall.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Tapping the dialer's "network unavailable" bar opens the system network settings.
 */
final class NetFailClickListener implements View.OnClickListener {
	final DialerFragment fragment;

	NetFailClickListener(DialerFragment dialerFragment) {
		fragment = dialerFragment;
	}

	public final void onClick(View view) {
		// Started through the fragment, so the fragment must still be attached to an activity when
		// tapped.
		fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
