/*
 * Posts the quit-room call with only the room key and credentials, and no organizer flag, then
 * reports LEFT. On LEFT, UiHandler stops rendering and finishes the screen whether or not the quit
 * succeeded.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.JsonResponse;

/** Leaves the room (quitRoom); the result is UiHandler's LEFT. */
final class PortalCommandTask extends AsyncTask<String, Void, JsonResponse> {
	private final Handler handler;

	PortalCommandTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(String... roomKey) {
		return RoomRequest.post(WebUrlManager.getInstance().quitMibevoRoomUrl(), roomKey[0], null);
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.LEFT, response);
	}
}
