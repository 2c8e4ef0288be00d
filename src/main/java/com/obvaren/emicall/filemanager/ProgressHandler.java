/*
 * Handler on the controller's thread for PlaybackController. Message 5 shows a play-error toast
 * and finishes the controller's context, which must be an Activity. Message 6 redraws the seek bar
 * and position label from the player's current position.
 */
package com.obvaren.emicall.filemanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;

final class ProgressHandler extends Handler {
	final PlaybackController controller;
	ProgressHandler(PlaybackController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// 5: playback error
		if (msg.what == 5) {
			Toast.makeText(controller.context, R.string.play_error, Toast.LENGTH_SHORT).show();
			((Activity) controller.context).finish();
		}

		// 6: refresh progress
		if (msg.what == 6) {
			if (!controller.isStopped && controller.player != null) {
				int position = controller.player.getCurrentPosition();
				if (position > 0) {
					// Fraction of the duration: at 30000 of 120000 ms the bar gets 25. At exactly
					// the end, percent is 1 and the play button replaces pause.
					float percent = (float) position / controller.duration;
					controller.progressBar.setProgress((int) (percent * 100));
					if (percent == 1) {
						controller.pauseButton.setVisibility(View.GONE);
						controller.playButton.setVisibility(View.VISIBLE);
					}
					
					int min = (int) position / 1000 / 60;
					int second = (int) ((position / 1000) % 60);
					if (second < 10)
						controller.positionView.setText(min + ":0" + second);
					else
						controller.positionView.setText(min + ":" + second);
				}
			}
		}
	}
}
