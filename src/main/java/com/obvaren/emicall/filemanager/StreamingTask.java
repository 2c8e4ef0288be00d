/*
 * Background job that replaces the controller's player with a new MediaPlayer for the given path,
 * prepares it synchronously and starts it. Video reads through a Uri onto the surface holder;
 * audio reads from a FileInputStream descriptor. On IOException it sends message 5 so that the
 * handler reports the error. On success it posts DurationUpdater and starts the progress loop.
 */
package com.obvaren.emicall.filemanager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class StreamingTask implements Runnable {
    final PlaybackController player;
    final String path;

    StreamingTask(PlaybackController player, String path) {
        this.player = player;
        this.path = path;
    }

    @Override
    public final void run() {
		Logger.debug("StreamMediaPlayer", "Start startStreaming thread...");
		player.file = new File(path);
		try {
			File file = player.file;
			// Releases the player from an earlier call, so repeated startStreaming calls do not
			// keep two players.
			if (player.player != null) {
				player.player.release();
			}
			player.player = new MediaPlayer();
			player.player.setOnErrorListener(new PlayerErrorListener(player));
			
			if (player.isVideo) {
				Uri uri = Uri.parse(file.getPath());
				player.player.setDataSource(player.context, uri);
				player.player.setDisplay(player.surfaceHolder);
				player.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				FileInputStream fileInput = new FileInputStream(file);
				player.player.setDataSource(fileInput.getFD());
				player.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}

			// prepare blocks until the source is ready, which is why this work runs off the
			// controller's thread.
			player.player.prepare();
			
		} catch (IOException e) {
			Logger.errorWithThrowable("StreamMediaPlayer", "Error initializing the MediaPlayer.", e);
			e.printStackTrace();
			player.handler.sendEmptyMessage(5);
			return;
		}
		if (player.player != null)
			player.player.start();
		
		File dummySegmentFile = player.file;
		DurationUpdater runnable = new DurationUpdater(player);
		player.handler.post(runnable);

		// isStopped is cleared before updateProgress, so the first call schedules the next
		// refresh.
		player.isStopped = false;
		player.updateProgress();
	}
}
