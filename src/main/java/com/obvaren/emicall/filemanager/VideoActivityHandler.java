/*
 * Routes handler messages to the video activity: what 1 shows the playback controls, what 2 hides
 * them, and any other code is ignored.
 */
package com.obvaren.emicall.filemanager;

import android.os.Handler;
import android.os.Message;

final class VideoActivityHandler extends Handler {

	final VideoActivity activity;

	VideoActivityHandler(final VideoActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 1:
			activity.showControls();
			break;
		case 2:
			VideoActivity.hideControls(activity);
			break;
		}
	}
}
