/*
 * Posts the user-online call for the room key with the given organizer flag through RoomRequest.
 * RoomRequest adds the session's user name, password hash and enterprise id. The reply is reported
 * as JOINED, with arg1 1 only for a reply of status 0.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.JsonResponse;

/** Enters the room under a guest name (organizer flag "1" or "0"); the result is UiHandler's JOINED. */
final class GuestSessionTask extends AsyncTask<GuestSessionTask.GuestSessionArgs, Void, JsonResponse> {
	static final class GuestSessionArgs {
		final String roomKey;
		final String guestName;
		final String isOrganizer;
		final VideoMeetingActivity activity;

		GuestSessionArgs(String roomKey, String guestName, String isOrganizer, VideoMeetingActivity activity) {
			this.roomKey = roomKey;
			this.guestName = guestName;
			this.isOrganizer = isOrganizer;
			this.activity = activity;
		}
	}

	private final Handler handler;

	GuestSessionTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(GuestSessionArgs... args) {
		// The guest name is only logged. The request carries the session's own credentials, not
		// the guest name.
		AppLog.info("VideoMeetingActivity", "guest session " + args[0].guestName);
		return RoomRequest.post(WebUrlManager.getInstance().mibevoUserOnlineUrl(), args[0].roomKey, args[0].isOrganizer);
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.JOINED, response);
	}
}
