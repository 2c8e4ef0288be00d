/*
 * Posts the user-offline call for the room key with the caller's organizer flag, then reports
 * LEFT, the same message as quitting. On either outcome UiHandler disables rendering and finishes
 * the screen.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.JsonResponse;

/** Marks the user offline in the room (organizer flag "1" or "0"); the result is UiHandler's LEFT. */
final class PortalUpdateTask extends AsyncTask<PortalUpdateTask.PortalUpdateArgs, Void, JsonResponse> {
	static final class PortalUpdateArgs {
		final String roomKey;
		final String isOrganizer;

		PortalUpdateArgs(String roomKey, String isOrganizer) {
			this.roomKey = roomKey;
			this.isOrganizer = isOrganizer;
		}
	}

	private final Handler handler;

	PortalUpdateTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(PortalUpdateArgs... args) {
		// Only args[0] is read. A null flag leaves isOrganizer out of the request entirely.
		return RoomRequest.post(WebUrlManager.getInstance().mibevoUserOfflineUrl(), args[0].roomKey, args[0].isOrganizer);
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.LEFT, response);
	}
}
