/*
 * When the test MediaPlayer reaches the end, calls stopPlayback and then finishPlayback on the
 * activity, in that order.
 */
package com.obvaren.emicall.ui;

import android.media.MediaPlayer;

/**
 * 测试播放的播放完成监听。
 * 
 */
final class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {

	final EnterpriseRingsActivity activity;

	PlaybackCompletionListener2(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		activity.stopPlayback();
		activity.finishPlayback();
	}
}
