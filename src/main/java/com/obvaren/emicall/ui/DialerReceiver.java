/*
 * Routes the dialer's broadcasts to fragment actions. These include toggling the keypad,
 * refreshing connection state, reloading contacts, dialing a pushed number and tracking network
 * connectivity.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.utils.Logger;

final class DialerReceiver extends BroadcastReceiver {
	final DialerFragment fragment;

	DialerReceiver(DialerFragment dialerFragment) {
		fragment = dialerFragment;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The static accountToUse is refreshed from the current SIP profile on every broadcast,
		// before the action is checked.
		DialerFragment.accountToUse = EmiCallApplication
				.getCurrentSipProfile();
		Logger.info("DialerFragment", "Received action:" + action);
		if (action.equals("com.service.dial.onBackPressed")) {
			this.fragment.setCallPadShow(!this.fragment.callPad.isShown());
			return;
		} else if (action.equals("com.service.ACCOUNT_STATUS_CHANGED")) {
			this.fragment.updateNetworkConnectState();
			return;
		} else if (action
				.equals("com.service.ACTION_SIP_ENTERPRISE_SERVER_STOPED")) {
			this.fragment.updateNetworkConnectStateServerStop();
			return;
		} else if (action.equals("calllogs_update")) {
			Logger.info("DialerFragment", "DialerFragment CALLLOGS_UPDATE");
			// Call-log updates, contact reloads and media mount changes all send handler message
			// 7. The two contact actions first rebuild allContacts.
			this.fragment.syncHandler.sendEmptyMessage(7);
			return;
		} else if (action.equals("load_localcontact")) {
			this.fragment.createAllContacts();
			this.fragment.syncHandler.sendEmptyMessage(7);
			return;
		} else if (action.equals("load_webcontact")) {
			this.fragment.createAllContacts();
			this.fragment.syncHandler.sendEmptyMessage(7);
			return;
		} else if ((action.equals("android.intent.action.MEDIA_MOUNTED"))
				|| (action.equals("android.intent.action.MEDIA_UNMOUNTED"))) {
			this.fragment.syncHandler.sendEmptyMessage(7);
			return;
		} else if (action.equals("number_update")) {
			// Fills the dial field with the "number" extra, moves the cursor to the end, and dials
			// at once with call_sip(1).
			fragment.digits
					.setText(intent.getStringExtra("number"));
			fragment.digits.setSelection(fragment.digits.getText()
					.toString().length());
			fragment.call_sip(1);
			return;
		} else {
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo localNetworkInfo = connectivityManager.getActiveNetworkInfo();
				boolean currenConState = (localNetworkInfo != null)
						&& (localNetworkInfo.isConnected());
				// Acts only when the connected state actually changes, so repeated broadcasts with
				// the same state do nothing.
				if (this.fragment.isConnected != currenConState) {

					this.fragment.isConnected = currenConState;
					Logger.info("DialerFragment", "network connected:"
							+ currenConState);
					// Reconnecting sets currentConnectTime to 0 and refreshes the state right
					// away. Losing the network sets it to 25000 without a refresh.
					if (currenConState) {
						this.fragment.currentConnectTime = 0;
						this.fragment.updateNetworkConnectState();
					} else {
						this.fragment.currentConnectTime = 25000;
					}
				}

			}
		}
	}
}
