/*
 * Drives MediaPlayer playback of a local file, as audio or, with a SurfaceView, as video, and
 * keeps the attached seek bar and time labels current. startStreaming prepares and starts the
 * player on a background thread. The video constructor starts this itself once the surface exists,
 * so setFile must be called before then. updateProgress asks ProgressHandler to redraw and
 * re-posts itself every 500 ms until isStopped is set. The button, label and bar setters must be
 * called before playback begins, because the handler and stop use those views directly.
 */
package com.obvaren.emicall.filemanager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

public final class PlaybackController {

	
	Context context;
	public MediaPlayer player;
	File file;
	/**
	 * Total length in milliseconds, filled in by DurationUpdater; ProgressHandler divides the
	 * current position by it.
	 */
	long duration;
	SurfaceHolder surfaceHolder;
	ImageButton playButton;
	ImageButton pauseButton;
	TextView durationView;
	TextView positionView;
	SeekBar progressBar;
	/**
	 * True only for the SurfaceView constructor; StreamingTask then gives the player a Uri and the
	 * surface holder instead of a file descriptor.
	 */
	boolean isVideo;

	private boolean userPaused;
	/**
	 * Starts true; StreamingTask clears it after the player starts, and stop sets it again, which
	 * ends the 500 ms refresh loop.
	 */
	boolean isStopped = true;
	
	/**
	 * Bound to the thread that constructs the controller, so its messages and posted runnables run
	 * there; StreamingTask uses it to reach that thread from its worker.
	 */
	Handler handler = new ProgressHandler(this);

	/**
	 * 构造方法1,不需要传视频播放所用的控件 surfaceView.
	 * @param context
	 */
	public PlaybackController(Context context) {
		
		this.context = context;
	}
	
	/**
	 * 构造方法2,需要传视频播放所用的控件 surfaceView.
	 * @param context
	 */
	public PlaybackController(Context context, SurfaceView surfaceView) {
		this.isVideo = true;
		this.context = context;
		this.surfaceHolder = surfaceView.getHolder();
		// Playback starts from surfaceCreated, because the display surface must exist before the
		// player can draw into it.
		this.surfaceHolder.addCallback(new SurfaceCallback(this));
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.requestFocus();
	}
	
	public final void setFile(String filePath) {
		file = new File(filePath);
	}

	public final void setPlayButton(ImageButton playButton) {
		this.playButton = playButton;
	}

	public final void setPauseButton(ImageButton pauseButton) {
		this.pauseButton = pauseButton;
	}

	public final void setDurationView(TextView durationView) {
		this.durationView = durationView;
	}

	public final void setPositionView(TextView positionView) {
		this.positionView = positionView;
	}

	public final void setProgressBar(SeekBar progressBar) {
		this.progressBar = progressBar;
	}

	public final void startStreaming(String filePath) {
		// Each call starts a new thread; StreamingTask releases any earlier player before creating
		// the next one.
		StreamingTask task = new StreamingTask(this, filePath);
		Thread thread = new Thread(task);
		thread.start();
		
	}

	/**
	 * Returns true only while playback runs and userPaused is not set. When userPaused is set, it
	 * pauses the player if it is still playing. stop sets userPaused first, so from stop this
	 * always takes the pause branch.
	 */
	private boolean pausePlayback() {
		boolean playing = false;
		if (!isStopped) {
			if (!userPaused) {
				playing = true;
			} else {
				try {
					if (player.isPlaying()) {
						player.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return playing;
	}

	public final boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}
	
	public final void play() {
		
		if (player != null)
			player.start();
	}

	public final void pause() {
		
		if (player != null)
			player.pause();
	}
	
	/**
	 * Does nothing when already stopped. The player is released and dropped here, so play and pause
	 * do nothing and isPlaying is false until startStreaming makes a new player.
	 */
	public final void stop() {
		if (!isStopped) {
			userPaused = true;
			pausePlayback();
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			progressBar.setProgress(0);
			positionView.setText("00:00");
			isStopped = true;
		}
	}
	
	public final void updateProgress() {
		
		// Sends message 6 to redraw now, then schedules a ProgressUpdater that calls back here
		// after 500 ms; the chain ends at the first call that finds isStopped true.
		handler.sendEmptyMessage(6);

		if (!isStopped) {
			ProgressUpdater runnable = new ProgressUpdater(this);
			handler.postDelayed(runnable, 500);
		}
	}
}
