/*
 * Runs two posts one after the other off the main thread, the key request first and then the line
 * count request, both with the same credential map. The outcome becomes a single handler message,
 * built in onPostExecute on the main thread. A failure at either step ends as a null result and so
 * as what 1 with no data: a non-zero status, or any exception from the call or the JSON parsing.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Asks the server for a video meeting room key and the number of free video lines. The result
 * goes to the handler: what 0 with the RoomKeyResponse under "getRoomKeyResponse", or what 1 when
 * either request fails.
 */
public final class GetRoomKeyTask extends AsyncTask<Object, Integer, GetRoomKeyTask.RoomKeyResponse> {
	private static final String TAG = "GetRoomKeyTask";

	public static final class RoomKeyResponse implements Serializable {
		private static final long serialVersionUID = 1L;
		public String roomKey;
		public int remainLineNum;
	}

	private final Handler handler;

	public GetRoomKeyTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected RoomKeyResponse doInBackground(Object... args) {
		// One catch covers both posts. A reply without "roomKey" or "num" makes getString or
		// getInt throw JSONException, which is logged and turned into null.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("un", UserSession.getInstance().getUserName());
			params.put("pwd", UserSession.getInstance().getPwdMd5());
			params.put("eid", UserSession.getInstance().getEid());
			JsonResponse keyResponse = WebService.post(WebUrlManager.getInstance().getMibevoRoomKeyUrl(), params);
			if (keyResponse.getStatus() != 0) {
				return null;
			}
			RoomKeyResponse response = new RoomKeyResponse();
			response.roomKey = new JSONObject(keyResponse.getData()).getString("roomKey");
			// This is asked only after the key has been parsed, so a failed key request never
			// reaches the line count.
			JsonResponse lineResponse = WebService.post(WebUrlManager.getInstance().getRemainLineNumUrl(), params);
			if (lineResponse.getStatus() != 0) {
				return null;
			}
			response.remainLineNum = new JSONObject(lineResponse.getData()).getInt("num");
			return response;
		} catch (Exception e) {
			Logger.error(TAG, "getRoomKey " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(RoomKeyResponse response) {
		// With a null response the message carries no bundle, so the handler can rely on the data
		// being present only for what 0.
		Message msg = handler.obtainMessage(response == null ? 1 : 0);
		if (response != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("getRoomKeyResponse", response);
			msg.setData(bundle);
		}
		handler.sendMessage(msg);
	}
}
