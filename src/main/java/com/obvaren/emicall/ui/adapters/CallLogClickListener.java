/*
 * Opens the screen that fits a tapped call-log row, using the item captured when the row was
 * bound. For items no longer on, the name and cancel state pick a detail, re-invite or reservation
 * screen. Items still on need a connected network and then open a control screen, or show a toast
 * when offline. Every activity starts from the adapter's context.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.ui.ChooseContactsActivity;
import com.obvaren.emicall.ui.ConferenceDetailActivity;
import com.obvaren.emicall.ui.ControlActivity;
import com.obvaren.emicall.ui.MultiControlActivity;
import com.obvaren.emicall.ui.ReserveDetailActivity;
import com.obvaren.emicall.ui.videomeeting.VideoMeetingDetailActivity;

import java.io.Serializable;

final class CallLogClickListener implements View.OnClickListener {
	final CallLogAdapter adapter;
	final PttCallLogItem item;

	CallLogClickListener(CallLogAdapter adapter, PttCallLogItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// For ended items, a video call opens its detail by name, and a plain multi-party call
		// reopens contact choice with the old members preselected. A teleconference opens a detail
		// screen chosen by its cancel state.
		if (!item.isStillOn()) {
			if (!item.getName().contains("teleconf")) {
				if (item.getName().contains("videoconf")) {
					Intent intent = new Intent(adapter.context,
							VideoMeetingDetailActivity.class);
					intent.putExtra("number", item.getName());
					adapter.context.startActivity(intent);
				} else {
					String numbers = item.getPhoneNumber();
					// This uses the same separator the adapter uses for non-video items.
					String[] members = numbers.split(";");
					Intent intent = new Intent(adapter.context,
							ChooseContactsActivity.class);
					intent.putExtra("invite_type", "multi_reserveinvite");
					// The contact chooser is told to allow at most 8 participants.
					intent.putExtra("max_tele_part", 8);

					// The String array is cast to Serializable so the chooser receives the array
					// itself as the extra.
					intent.putExtra("selected_people", (Serializable) members);
					adapter.context.startActivity(intent);
				}
			} else {
				// A cancelled teleconference opens the plain detail screen. Any other ended
				// teleconference counts as a reservation and opens the reserve detail.
				if (item.getCancel().equals("canceled")) {
					Intent intent = new Intent(adapter.context,
							ConferenceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("intent_ptt_call_log_item", item);
					intent.putExtras(bundle);
					adapter.context.startActivity(intent);
				} else {
					Intent intent = new Intent(adapter.context,
							ReserveDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("intent_ptt_call_log_item", item);
					intent.putExtras(bundle);
					adapter.context.startActivity(intent);
				}
			}
		} else {
			// Live items need an active connected network. getActiveNetworkInfo returns null when
			// there is no network, and that case counts as offline.
			if (item.getName().contains("teleconf")) {
				ConnectivityManager connection = (ConnectivityManager) adapter.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isNetAvailable = false;
				NetworkInfo networkInfo = connection.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					isNetAvailable = true;
				}
				if (!isNetAvailable) {
					Toast.makeText(
							adapter.context,
							adapter.context.getResources().getString(
									R.string.connection_off),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(adapter.context,
							ControlActivity.class);
					intent.putExtra("number", item.getSwitchNum());
					intent.putExtra("name", item.getName());
					intent.putExtra("type", item.getRoom());
					intent.putExtra("number", item.getPhoneNumber());
					intent.putExtra("title", item.getTitle());
					intent.putExtra("starttime", item.getStarttime());
					// Only the teleconference control screen also gets the whole item as a
					// serializable extra.
					intent.putExtra("intent_ptt_call_log_item", item);
					adapter.context.startActivity(intent);
				}
			} else {
				// The same connectivity check is repeated for live items that are not
				// teleconferences.
				ConnectivityManager connection = (ConnectivityManager) adapter.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isNetAvailable = false;
				NetworkInfo networkInfo = connection.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					isNetAvailable = true;
				}
				if (!isNetAvailable) {
					Toast.makeText(
							adapter.context,
							adapter.context.getResources().getString(
									R.string.connection_off),
							Toast.LENGTH_LONG).show();
				} else {
					// Live calls that are not teleconferences go to the multi-party control
					// screen, with the same extras minus the item itself.
					Intent intent = new Intent(adapter.context,
							MultiControlActivity.class);
					intent.putExtra("name", item.getName());
					intent.putExtra("number", item.getSwitchNum());
					intent.putExtra("type", item.getRoom());
					intent.putExtra("number", item.getPhoneNumber());
					intent.putExtra("title", item.getTitle());
					intent.putExtra("starttime", item.getStarttime());
					adapter.context.startActivity(intent);
				}
			}
		}

	}
}
