/*
 * Plays a local media file with Android's MediaPlayer, as audio through a file descriptor or as
 * video drawn on a SurfaceView, and keeps a seek bar and two time labels in step with it.
 * startStreaming runs the player setup on a new thread: it builds and prepares the player, starts
 * it, posts the duration label update to the handler, and starts a refresh loop that re-posts
 * itself every 500 ms. In video mode, playback starts when the surface is created, so setMedia
 * must have been called before that. The isStopped flag controls the refresh loop and stop.
 */
package com.obvaren.emicall.filemanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a media file using android's {@link MediaPlayer}.<br>
 * 
 */
public class StreamMediaPlayer {

	private static final String TAG = "StreamMediaPlayer";

	private Context context;

	private File downloadingMediaFile;
	public MediaPlayer mediaPlayer;
	private boolean isInterrupted;
	/**
	 * Holds the value from getDuration, which is in milliseconds. The refresh code divides
	 * millisecond positions by it.
	 */
	private long mediaLengthInSeconds;
	private boolean isPlayVideo;
	private SurfaceHolder surfaceHolder;
	private TextView musicTime;
	private TextView playTime;
	private SeekBar seekBar;
	private ImageButton btnPause;
	private ImageButton btnPlay;
	/**
	 * Starts true, so stop does nothing and no refresh is rescheduled until startMediaPlayer
	 * clears it after the player has started.
	 */
	private boolean isStopped = true;
	public static final int PLAY_ERROR = 5;
	public static final int REFRESH_BAR = 6;

	public StreamMediaPlayer(Context context) {
		this.context = context;
	}

	public StreamMediaPlayer(Context context, SurfaceView sv) {
		isPlayVideo = true;
		this.context = context;
		surfaceHolder = sv.getHolder();
		surfaceHolder.addCallback(new Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Playback waits for this callback because the video player is given the
					// surface holder as its display.
					startStreaming(downloadingMediaFile.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		sv.setFocusable(true);
		sv.setFocusableInTouchMode(true);
		sv.requestFocus();
	}

	public void setMedia(String media) {
		downloadingMediaFile = new File(media);
	}

	public void setBtnPlay(ImageButton btnPlay) {
		this.btnPlay = btnPlay;
	}

	public void setBtnPause(ImageButton btnPause) {
		this.btnPause = btnPause;
	}

	public TextView getMusicTime() {
		return musicTime;
	}

	public void setMusicTime(TextView musicTime) {
		this.musicTime = musicTime;
	}

	public TextView getPlayTime() {
		return playTime;
	}

	public void setPlayTime(TextView playTime) {
		this.playTime = playTime;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	/**
	 * Progress bar update listener
	 */
	Handler handler = new Handler() {
		// PLAY_ERROR casts the context to Activity and finishes it, so the context must be an
		// Activity.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == PLAY_ERROR) {
				Toast.makeText(context, R.string.play_error, Toast.LENGTH_SHORT)
						.show();
				((Activity) context).finish();
			}
			if (msg.what == REFRESH_BAR) {

				if (isStopped || mediaPlayer == null)
					return;
				int currentPos = mediaPlayer.getCurrentPosition();
				if (currentPos > 0) {
					// The progress is on a 0 to 100 scale. For example, at 90000 ms of a 180000 ms
					// file, f is 0.5 and the progress is 50.
					float f = (currentPos / ((float) mediaLengthInSeconds));
					seekBar.setProgress((int) (f * 100));
					// The buttons switch back to play only when the position exactly equals the
					// duration.
					if (f == 1) {
						btnPause.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
					}

					// For example, 125000 ms gives m=2 and s=5, which is shown as "2:05".
					int m = currentPos / 1000 / 60;
					int s = (currentPos / 1000) % 60;
					if (s < 10) {
						playTime.setText(m + ":0" + s);
					} else {
						playTime.setText(m + ":" + s);
					}
				}
			}
		}
	};

	/**
	 * Starts playing the given media file on a background thread
	 * 
	 * @param mediaUrl
	 *            path of the media file
	 */
	public void startStreaming(final String mediaUrl) throws IOException {
		// The work runs off the calling thread because prepare blocks. UI changes go through the
		// handler, which is bound to the looper of the thread that constructed this object.
		Runnable r = new Runnable() {
			public void run() {
				Log.d(TAG, "Start startStreaming thread...");
				downloadingMediaFile = new File(mediaUrl);
				startMediaPlayer();
			}
		};
		new Thread(r).start();

	}

	/**
	 * Returns false when stopped or interrupted, pausing a playing player in the interrupted case,
	 * and true otherwise.
	 */
	private boolean validateNotInterrupted() {
		if (isStopped) {
			return false;
		} else {
			if (isInterrupted) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Create mediaPlayer object and start play
	 */
	private void startMediaPlayer() {
		try {
			createMediaPlayer(downloadingMediaFile);
		} catch (IOException e) {
			Log.e(TAG, "Error initializing the MediaPlayer.", e);
			e.printStackTrace();
			// The error message makes the handler show a toast and close the activity.
			handler.sendEmptyMessage(PLAY_ERROR);
			return;
		}
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		// The duration is read and the label is set inside a handler post, so the TextView is
		// updated on the handler's thread.
		calculateLength(downloadingMediaFile);
		// This is cleared only after start, so that the refresh loop started on the next line
		// keeps rescheduling itself.
		isStopped = false;
		refreshBar();
	}

	/**
	 * Create mediaPlayer object end set data source and other info
	 * 
	 * @param mediaFile
	 *            mediaFile
	 * @throws IOException
	 */
	private void createMediaPlayer(File mediaFile) throws IOException {
		// An earlier player is released before it is replaced, so repeated starts do not keep its
		// resources.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what,
					int extra) {
				Log.e(this.getClass().getName(), "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")" );
				return false;
			}
		});
		if (isPlayVideo) {
			// Video uses a Uri parsed from the file path. Audio opens a FileInputStream and passes
			// its descriptor.
			Uri uri = Uri.parse(mediaFile.getPath());
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		else {
			FileInputStream fis = new FileInputStream(mediaFile);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		// prepare is synchronous. An IOException from it reaches startMediaPlayer, which turns it
		// into PLAY_ERROR.
		mediaPlayer.prepare();
	}

	/**
	 * Calculate media file total length
	 * 
	 * @param bufferedFile
	 */
	private void calculateLength(File bufferedFile) {
		Runnable r = new Runnable() {
			public void run() {
				mediaLengthInSeconds = mediaPlayer.getDuration();
				int minute = (int) mediaLengthInSeconds / 1000 / 60;

				int s = (int) (mediaLengthInSeconds / 1000) % 60;
				if (s < 10) {
					musicTime.setText(minute + ":0" + s);
				} else {
					musicTime.setText(minute + ":" + s);
				}
			}
		};
		handler.post(r);
	}

	/**
	 * Judge media is playing or not
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			isPlaying = mediaPlayer.isPlaying();
		}
		return isPlaying;
	}

	/**
	 * Media play
	 */
	public void play() {

		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Media pause
	 */
	public void pause() {

		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Media stop
	 */
	public void stop() {
		// This runs once per playback. The player is released and set to null, so later play or
		// pause calls do nothing until playback starts again.
		if (!isStopped) {
			interrupt();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			seekBar.setProgress(0);
			playTime.setText("00:00");
			isStopped = true;
		}
	}

	/**
	 * Get mediaPlayer object
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Scrolling seek bar
	 */
	public void refreshBar() {

		// Each call queues one refresh message and, while not stopped, schedules itself again 500
		// ms later. Once stop sets isStopped, the chain ends at the next call.
		handler.sendEmptyMessage(REFRESH_BAR);
		if (!isStopped) {
			Runnable notification = new Runnable() {
				public void run() {
					refreshBar();
				}
			};
			handler.postDelayed(notification, 500);
		}

	}

	public void interrupt() {
		// Sets the flag, then pauses a playing player through validateNotInterrupted. The returned
		// value is ignored here.
		isInterrupted = true;
		validateNotInterrupted();
	}

}
