/*
 * Makes the same user-online post as the session tasks, but with the organizer flag fixed at "0",
 * so this path never enters as organizer. The reply is reported as JOINED, with arg1 1 only for
 * status 0.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.JsonResponse;

/** Joins the meeting room as a guest (the user goes online in the room); the result is UiHandler's message 1. */
final class LoginAsGuestTask extends AsyncTask<LoginAsGuestTask.LoginAsGuestArgs, Void, JsonResponse> {
	static final class LoginAsGuestArgs {
		final String host;
		final String roomKey;
		final String guest;
		final VideoMeetingActivity activity;

		LoginAsGuestArgs(String host, String roomKey, String guest, VideoMeetingActivity activity) {
			this.host = host;
			this.roomKey = roomKey;
			this.guest = guest;
			this.activity = activity;
		}
	}

	private final Handler handler;

	LoginAsGuestTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected JsonResponse doInBackground(LoginAsGuestArgs... args) {
		AppLog.info("VideoMeetingActivity", "guest " + args[0].guest + " joins room " + args[0].roomKey);
		// Host and guest appear only in the log line above. The post sends the room key and the
		// session's credentials.
		return RoomRequest.post(WebUrlManager.getInstance().mibevoUserOnlineUrl(), args[0].roomKey, "0");
	}

	@Override
	protected void onPostExecute(JsonResponse response) {
		RoomRequest.report(handler, UiHandler.JOINED, response);
	}
}
