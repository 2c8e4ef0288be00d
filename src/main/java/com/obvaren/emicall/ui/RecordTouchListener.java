/*
 * Touch listener for the record button that drives the wave display and the record state over one
 * press. Down shows the transparent wave surface on top and attaches it to voiceRecordButton, and
 * move swaps in the pressed background. Up and cancel restore the background, detach the surface
 * and may toggle recording through onRecord. It returns false for every event, so the button's own
 * touch handling still receives it.
 */
package com.obvaren.emicall.ui;

import android.graphics.PixelFormat;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

/**
 * 录制触摸监听类。
 *
 */
final class RecordTouchListener implements View.OnTouchListener {

	final EnterpriseRingsActivity activity;

	RecordTouchListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 记录触摸时的坐标
		activity.recordStartX = event.getX();
		activity.recordStartY = event.getY();

		Logger.info("EnterpriseRingsActivity", "event.getAction():" + event.getAction());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.audioWaveSurface.setVisibility(View.VISIBLE);
			// The surface is put on top with a transparent format so the wave draws over the
			// button.
			activity.audioWaveSurface.setZOrderOnTop(true);
			activity.audioWaveSurface.getHolder()
					.setFormat(PixelFormat.TRANSPARENT);

			activity.voiceRecordButton.setWaveSurface(activity.audioWaveSurface);

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			activity.voiceRecordButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_record_ringspress_after));

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// With autoPlay off, release only resets the look and posts message 51 for the
			// activity to handle.
			if (activity.autoPlay) {
				Logger.info("EnterpriseRingsActivity", "MotionEvent.ACTION_UP buttonUP");
				activity.voiceRecordButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_record_ringspress_before));

				activity.voiceRecordButton.clearWaveSurface();

				// onRecord receives the current recordEnabled value, which is false here, and the
				// flag is then flipped to true; when it is already true nothing is toggled.
				if (!activity.recordEnabled) {
					Logger.info("EnterpriseRingsActivity", "mStartRecording:"
							+ activity.recordEnabled);
					activity.onRecord(activity.recordEnabled);
					activity.recordEnabled = !activity.recordEnabled;

				}

				activity.saving = false;

				activity.recordTipsView.setText(activity.getResources().getString(
						R.string.record_rings_tips));
			} else {
				activity.voiceRecordButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_record_ringspress_before));

				activity.recordTipsView.setText(activity.getResources().getString(
						R.string.record_rings_tips));
				Logger.info("EnterpriseRingsActivity", "MotionEvent.ACTION_UP buttonUP false");

				Message msg = activity.messageHandler
						.obtainMessage(51);
				activity.messageHandler.sendMessage(msg);
			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			Logger.info("EnterpriseRingsActivity", "ACTION_CANCEL");
			activity.voiceRecordButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_record_ringspress_before));

			activity.voiceRecordButton.clearWaveSurface();

			if (!activity.recordEnabled) {
				Logger.info("EnterpriseRingsActivity", "mStartRecording:"
						+ activity.recordEnabled);
				activity.onRecord(activity.recordEnabled);

				activity.recordEnabled = !activity.recordEnabled;

			}
			// Cancel does the same reset as an auto-play release but leaves recordTipsView
			// unchanged.
			activity.saving = false;

		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			Logger.info("EnterpriseRingsActivity", "action_outSide");

		}
		return false;

	}
}
