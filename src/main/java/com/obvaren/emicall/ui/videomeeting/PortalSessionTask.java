/*
 * Posts the user-online call with the room key and the caller's organizer flag through
 * RoomRequest, then reports JOINED. On JOINED, UiHandler either starts rendering and speaker audio
 * or shows a failure toast and finishes the screen.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.JsonResponse;

/** Enters the room as its member (organizer flag "1" or "0"); the result is UiHandler's JOINED. */
final class PortalSessionTask extends AsyncTask<PortalSessionTask.PortalSessionArgs, Void, JsonResponse> {
	static final class PortalSessionArgs {
		final String roomKey;
		final String isOrganizer;
		final VideoMeetingActivity activity;

		PortalSessionArgs(String roomKey, String isOrganizer, VideoMeetingActivity activity) {
			this.roomKey = roomKey;
			this.isOrganizer = isOrganizer;
			this.activity = activity;
		}
	}

	private final Handler handler;

	PortalSessionTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(PortalSessionArgs... args) {
		// Only the first args element is read. A null room key goes out as an empty string,
		// because RoomRequest substitutes "".
		return RoomRequest.post(WebUrlManager.getInstance().mibevoUserOnlineUrl(), args[0].roomKey, args[0].isOrganizer);
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.JOINED, response);
	}
}
