/*
 * MediaPlayer error listener that only logs the what and extra codes. Returning false reports the
 * error as unhandled, so MediaPlayer then calls its completion listener if one is set.
 */
package com.obvaren.emicall.filemanager;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

import com.obvaren.emicall.utils.Logger;

final class PlayerErrorListener implements OnErrorListener {
	final PlaybackController controller;
	PlayerErrorListener(PlaybackController controller) {
		this.controller = controller;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error(this.getClass().getName(), "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
		return false;
	}
	
}
