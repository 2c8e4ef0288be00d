/*
 * Runs on the looper it was created on and turns room task results and toolbar messages into
 * screen changes. A successful JOINED enables rendering and speaker audio and schedules the hide
 * task. That task's Timer thread posts HIDE_TOOLBAR back here, so the view change happens on this
 * handler's thread.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.AppLog;

import java.util.Timer;

/**
 * The video meeting screen's handler: the room call results (JOINED, LEFT, ROOM_STATE, LINES) and
 * showing (6) or hiding (7) the bottom toolbar.
 */
final class UiHandler extends Handler {
	static final int JOINED = 1;
	static final int ROOM_STATE = 3;
	static final int LINES = 4;
	static final int LEFT = 5;
	static final int SHOW_TOOLBAR = 6;
	static final int HIDE_TOOLBAR = 7;
	/** The toolbar hides itself this long after the meeting is joined. */
	static final long TOOLBAR_DELAY = 5000L;

	final VideoMeetingActivity activity;

	UiHandler(VideoMeetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case JOINED:
			// The attempt is counted before the result is checked, so failed attempts count too.
			activity.joinAttempts++;
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			if (msg.arg1 == 1) {
				activity.enableRendering();
				activity.setupSpeakerAudio();
				if (activity.hideToolbarTask != null) {
					new Timer().schedule(activity.hideToolbarTask, TOOLBAR_DELAY);
				}
			} else {
				Toast.makeText(activity, R.string.video_meeting_request_failed, Toast.LENGTH_LONG).show();
				activity.finish();
			}
			break;
		case ROOM_STATE:
		case LINES:
			// obj is the reply's data, or "" when there was no reply. Both message types write
			// this field, so the later reply wins.
			activity.serverStatus = String.valueOf(msg.obj);
			AppLog.info("VideoMeetingActivity", "room status:" + activity.serverStatus);
			break;
		case LEFT:
			// Rendering is stopped before finish whatever arg1 says, so a failed quit or offline
			// call still closes the screen.
			activity.disableRendering();
			activity.finish();
			break;
		case SHOW_TOOLBAR:
			activity.bottomOperateLayout.setVisibility(View.VISIBLE);
			activity.toolbarState = "open";
			break;
		case HIDE_TOOLBAR:
			activity.bottomOperateLayout.setVisibility(View.GONE);
			activity.toolbarState = "close";
			break;
		default:
			break;
		}
	}
}
