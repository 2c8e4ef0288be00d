package com.obvaren.emicall.ui.videomeeting;

import android.os.Handler;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.UserSession;

import java.util.HashMap;

/**
 * The meeting room calls the video meeting screen makes on the enterprise server
 * (/Talk/Mibevo/*): each posts the room key with the user's credentials and reports the reply to
 * the screen's handler (arg1 1 = done, 0 = failed; obj = the reply's data).
 */
final class RoomRequest {
	private RoomRequest() {
	}

	/**
	 * A null room key is sent as an empty value; isOrganizer is sent only when given, so calls
	 * that pass null leave the parameter out.
	 */
	static JsonResponse post(String url, String roomKey, String isOrganizer) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("un", UserSession.getInstance().getUserName());
		params.put("pwd", UserSession.getInstance().getPwdMd5());
		params.put("eid", UserSession.getInstance().getEid());
		params.put("roomKey", roomKey == null ? "" : roomKey);
		if (isOrganizer != null) {
			params.put("isOrganizer", isOrganizer);
		}
		return WebService.post(url, params);
	}

	static void report(Handler handler, int what, JsonResponse response) {
		// Only a reply with status 0 counts as done; no reply at all is a failure with an empty
		// obj.
		boolean done = response != null && response.getStatus() == 0;
		handler.sendMessage(handler.obtainMessage(what, done ? 1 : 0, 0, response == null ? "" : response.getData()));
	}
}
