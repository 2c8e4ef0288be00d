/*
 * Reacts to the end of playback: it sets the shared state to "play_finish", broadcasts it with the
 * current path and name, and releases the shared player so the next command starts with a new one.
 */
package com.obvaren.emicall.service;

import android.media.MediaPlayer;

import com.obvaren.emicall.utils.Logger;

final class VoicePlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	final VoicePlayer voicePlayer;

	VoicePlayerCompletionListener(VoicePlayer voicePlayer) {
		this.voicePlayer = voicePlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		Logger.info("VoicePlayer", "play()..., 播放完成");
		voicePlayer.playState = "play_finish";
		voicePlayer.broadcastStatus(voicePlayer.currentPath, "play_finish", voicePlayer.playName);
		voicePlayer.release2();
	}
}
