/*
 * Drives a press-and-hold record control: each touch stores its coordinates on the activity, a
 * press shows a transparent wave surface above other views for the record button, moves are
 * forwarded to that button, and a release or cancel stops the wave and hides the surface. On
 * release the activity's flags decide whether the take is discarded, finished through onRecord, or
 * reported as too short.
 */
package com.obvaren.emicall.ui.messages;

import android.graphics.PixelFormat;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class RecordTouchListener implements View.OnTouchListener {
	final  MessageActivity activity;

	RecordTouchListener(MessageActivity messageActivity) {
		activity = messageActivity;
	}

	@Override
	public final  boolean onTouch(View v, MotionEvent event) {
		Logger.info("MessageActivity", "onTouch()..., event： " + event.getAction());
		activity.touchX = event.getX();
		activity.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.mSurfaceView.setVisibility(View.VISIBLE);
			activity.mSurfaceView.setZOrderOnTop(true);
			activity.mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

			activity.bt_record.setWaveSurface(activity.mSurfaceView);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			activity.bt_record.setInButton(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.bt_record.stopWaveDisplay();
			activity.mSurfaceView.setVisibility(View.GONE);

			if (!activity.mStartRecording) { 
				// A release outside the button discards the take: the handler gets message 4, and
				// any running timer not already canceled is stopped.
				if (!activity.inRec(event, activity.bt_record)) {
					Toast.makeText(activity, activity.getString(R.string.cancel_speak), Toast.LENGTH_SHORT).show();
					
						activity.bt_record.cancelRecord();
						Message msg = activity.mHandler.obtainMessage(4);
						activity.mHandler.sendMessage(msg);

					if (activity.mTimer != null && !activity.hasCanceled) {
						activity.mTimer.cancel();
						activity.mTimer = null;
					}
				} else {
					activity.onRecord(activity.mStartRecording);
				}

				// This is only reached when the flag was false, so it always ends up true.
				activity.mStartRecording = !activity.mStartRecording ? true : false;
			} else {// 录制时间太短
				if (!activity.canceled && activity.has_record_pemission) {
					Toast.makeText(activity, activity.getString(R.string.short_record), Toast.LENGTH_SHORT).show();
				}
				activity.canceled = false;
				activity.has_record_pemission = true;
			}
		}

		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			activity.bt_record.stopWaveDisplay();
			activity.mSurfaceView.setVisibility(View.GONE);
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

}
