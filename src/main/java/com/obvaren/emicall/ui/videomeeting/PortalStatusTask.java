/*
 * Posts the remaining-lines query with an empty room key and no organizer flag, then reports
 * LINES. UiHandler stores the reply's data string as the screen's serverStatus, the same field
 * that ROOM_STATE replies overwrite.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.JsonResponse;

/** Asks how many video lines are still free; the result is UiHandler's LINES. */
final class PortalStatusTask extends AsyncTask<Void, Void, JsonResponse> {
	private final Handler handler;

	PortalStatusTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(Void... none) {
		return RoomRequest.post(WebUrlManager.getInstance().getRemainLineNumUrl(), "", null);
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.LINES, response);
	}
}
