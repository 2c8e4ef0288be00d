/*
 * Reacts to a playback error by setting the shared state to "play_error", broadcasting it with the
 * current path and name, and releasing the shared player.
 */
package com.obvaren.emicall.service;

import android.media.MediaPlayer;

import com.obvaren.emicall.utils.Logger;

final class VoicePlayerErrorListener implements MediaPlayer.OnErrorListener {
	final VoicePlayer voicePlayer;

	VoicePlayerErrorListener(VoicePlayer voicePlayer) {
		this.voicePlayer = voicePlayer;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra){
		Logger.info("VoicePlayer", "play()..., 播放失败");
		voicePlayer.playState = "play_error";
		voicePlayer.broadcastStatus(voicePlayer.currentPath, "play_error", voicePlayer.playName);
		voicePlayer.release2();
		// Returning false tells MediaPlayer that the error was not handled here.
		return false;
	}
}
