package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.JsonResponse;

/** Asks how many are online in the room (and keeps the room alive); the result is UiHandler's ROOM_STATE. */
final class PortalQueryTask extends AsyncTask<String, Void, JsonResponse> {
	private final Handler handler;

	PortalQueryTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(String... roomKey) {
		// The first argument is the room key, sent without an organizer flag.
		return RoomRequest.post(WebUrlManager.getInstance().mibevoUpdateTimeUrl(), roomKey[0], null);
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.ROOM_STATE, response);
	}
}
