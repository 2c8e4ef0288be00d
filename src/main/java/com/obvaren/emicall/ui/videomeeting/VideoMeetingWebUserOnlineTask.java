/*
 * Posts a video meeting's room key and organizer flag to the user-online web endpoint on the
 * background thread, then logs the server's reply. Only the first RoomParams in the execute
 * arguments is read, and the result is never handed back, so onPostExecute receives null.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.AsyncTask;
import android.os.Handler;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.utils.Logger;

import java.util.HashMap;

public final class VideoMeetingWebUserOnlineTask extends AsyncTask {
	private final String tag = "VideoMeetingWebUserOnline";
	/**
	 * Carries both request values as strings; doInBackground copies them into the form fields
	 * "roomKey" and "isOrganizer".
	 */
	public static final class RoomParams  {
		String roomKey;
		String isOrganizer;
		public RoomParams(String roomKey,String isOrganizer){
			super();
			this.roomKey = roomKey;
			this.isOrganizer = isOrganizer;
		}
	}
	private Handler handler = null;

	public VideoMeetingWebUserOnlineTask(Handler handler) {
		this.handler = handler;
	}

	protected final void onCancelled() {
		return;
	}

	protected final Object doInBackground(Object[] results) {
		// The cast needs the execute arguments to arrive as a RoomParams array, and only element 0
		// is sent.
		RoomParams[] params = ((RoomParams[]) results);
		Logger.info(tag, "VideoMeetingWebUserOnline doInBackground Begin");
		
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("roomKey", params[0].roomKey);
			data.put("isOrganizer", params[0].isOrganizer);
			
			WebService.getInstance();
			// The response object is only logged through toString; nothing is passed back to the
			// UI thread.
			Logger.info(tag,
					"jsonResult:"
							+ WebService.post(WebUrlManager.getInstance()
									.mibevoUserOnlineUrl(), data).toString());
		
		Logger.info(tag, "VideoMeetingWebUserOnline doInBackground End");
		return null;
	}

	// 发送进度时触发
	protected final void onProgressUpdate(Object[] progress) {
	}

	// 开始任务时触发
	protected final void onPreExecute() {
	}

	// 结束任务时触发
	protected final void onPostExecute(Object result) {
	}
}
