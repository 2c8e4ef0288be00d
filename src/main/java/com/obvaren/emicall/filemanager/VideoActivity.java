/*
 * Plays the video named by the mediaURL extra on a SurfaceView, with transport controls in a
 * PopupWindow anchored at the bottom of the surface. Next and Prev step through the other videos
 * in the same directory. onCreate inflates the controls, builds videoList, finds the start index,
 * records the display size in static fields and hands playback to a PlaybackController created by
 * playVideo. Touches reach a GestureDetector before the default handling, and the handler gets a
 * delayed message on every resume. Pausing the activity presses the pause button, and destroying
 * it dismisses the popup and stops playback.
 */
package com.obvaren.emicall.filemanager;

import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoActivity extends BaseActivity {
	private ImageButton playButton, pauseButton, stopButton, nextButton,
			prevButton;
	private TextView playTimeView, totalTimeView;
	private PlaybackController playbackController;
	private static SeekBar seekBar;

	static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * A quarter of the display height, for example 1280 px gives 320; it is package-visible like
	 * screenWidth, so code elsewhere in this package can read it.
	 */
	static int quarterHeight = 0;

	public static int currentIndex = 0;
	public List<FileEntry> videoList;
	private String mediaUrl;
	public boolean stopped = false;
	boolean controlsShowing;

	PopupWindow controlPopup;
	private SurfaceView surfaceView;

	private GestureDetector gestureDetector = null;
	boolean hasTouched = false;

	Handler progressHandler = new VideoActivityHandler(this);

	// Collapses the control popup to zero size while it is showing.
	static void hideControls(VideoActivity activity) {
		if (activity.controlPopup.isShowing()) {
			activity.controlPopup.update(0, 0, 0, 0);
			activity.controlsShowing = false;
		}
	}

	static boolean markControlsShowing(VideoActivity activity) {
		activity.controlsShowing = true;
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_main);

		Logger.info("VideoActivity", "On Create!");

		surfaceView = (SurfaceView) findViewById(R.id.svScreen);
		LayoutInflater inflater = this.getLayoutInflater();
		View controlView = inflater.inflate(R.layout.controler, null);

		controlPopup = new PopupWindow(controlView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		controlPopup.setAnimationStyle(R.style.animationStyle);

		playButton = (ImageButton) controlView.findViewById(R.id.player_play);
		pauseButton = (ImageButton) controlView.findViewById(R.id.player_pause);
		stopButton = (ImageButton) controlView.findViewById(R.id.player_stop);
		nextButton = (ImageButton) controlView.findViewById(R.id.player_next);
		prevButton = (ImageButton) controlView.findViewById(R.id.player_prev);
		playTimeView = (TextView) controlView
				.findViewById(R.id.video_playTime);
		totalTimeView = (TextView) controlView.findViewById(R.id.video_time);
		seekBar = (SeekBar) controlView.findViewById(R.id.video_seekbar);

		mediaUrl = getIntent().getStringExtra("mediaURL");

		loadVideoList();

		currentIndex = indexOfPath(mediaUrl);

		// getHeight and getWidth are deprecated Display methods, matching the deprecation
		// suppression on onCreate; they give the display size in pixels.
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		quarterHeight = screenHeight / 4;

		gestureDetector = new GestureDetector(new VideoGestureListener(this));

		playVideo(mediaUrl);
	}

	private int indexOfPath(String path) {
		for (int i = 0; i < videoList.size(); i++) {
			if (videoList.get(i).Path.equals(path)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Each call replaces playbackController. It is reached only from onCreate and from Play after
	 * Stop, so any earlier controller is already stopped. The path is loaded with setFile, not
	 * startStreaming.
	 */
	private void playVideo(String path) {
		playbackController = new PlaybackController(this, surfaceView);
		playbackController.setProgressBar(seekBar);
		playbackController.setPositionView(playTimeView);
		playbackController.setDurationView(totalTimeView);
		playbackController.setFile(path);

		playbackController.setPauseButton(pauseButton);
		playbackController.setPlayButton(playButton);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector gets the first look, and only events it does not handle reach the
		// default Activity handling.
		boolean gestureLocked = gestureDetector.onTouchEvent(event);

		if (!gestureLocked) {
			event.getAction();
			gestureLocked = super.onTouchEvent(event);
		}

		return gestureLocked;
	}

	public final void showControls() {
		// Nothing is shown until the surface is on screen, since the popup is anchored to it.
		if (controlPopup != null && surfaceView.isShown()) {
			controlPopup.showAtLocation(surfaceView, Gravity.BOTTOM, 0, 0);

			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);

			controlsShowing = true;
		}
	}

	public void onClick(View v) {
		String path;
		switch (v.getId()) {
		case R.id.player_play:
			// After Stop, Play rebuilds the controller for mediaUrl, the video the activity was
			// opened with, not the entry at currentIndex.
			if (stopped) {
				stopped = false;
				playVideo(mediaUrl);
			} else {
				playbackController.play();
				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
			}
			break;
		case R.id.player_pause:
			if (playbackController.isPlaying()) {
				playbackController.pause();
				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.player_stop:
			stopped = true;
			playbackController.stop();
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			break;
		case R.id.player_next:
			// Next and Prev reuse the current controller: stop, then startStreaming the new path;
			// errors are printed and the index keeps its new value. At the ends the index is
			// clamped back, for example four videos at index 3 stay at 3 with a toast.
			currentIndex++;
			if (currentIndex >= videoList.size()) {
				Toast.makeText(this, getString(R.string.last_video),
						Toast.LENGTH_SHORT).show();

				currentIndex = videoList.size() - 1;
				return;
			}

			path = videoList.get(currentIndex).Path;

			playbackController.stop();
			try {
				playbackController.startStreaming(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.player_prev:
			currentIndex--;
			if (currentIndex < 0) {
				Toast.makeText(this, getString(R.string.first_video),
						Toast.LENGTH_SHORT).show();
				currentIndex = 0;
				return;
			}

			path = videoList.get(currentIndex).Path;

			playbackController.stop();
			try {
				playbackController.startStreaming(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void loadVideoList() {
		File file = new File(mediaUrl);

		File parentFile = new File(file.getParent());
		File[] fileList = parentFile.listFiles();

		videoList = new ArrayList<FileEntry>();
		if (fileList != null && fileList.length > 0) {
			for (int i = 0; i < fileList.length; i++) {
				File templeFile = fileList[i];

				FileEntry fileEntry = new FileEntry();
				fileEntry.Name = templeFile.getName();
				fileEntry.IsDirectory = templeFile.isDirectory();
				fileEntry.Path = templeFile.getPath();
				fileEntry.Size = templeFile.length();
				fileEntry.LastModified = new Date(templeFile.lastModified());

				String type = FileMimeHelper.getMimeType(fileEntry.Name);
				if (type.equals("video/*")) {
					videoList.add(fileEntry);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		Logger.info("VideoActivity", "OnPause");
		
		super.onPause();

		// Presses the pause button programmatically, so leaving the activity goes through the same
		// click handling as a user tap.
		this.pauseButton.performClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("VideoActivity", "OnStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("VideoActivity", "OnResume");
		// Message 1 is posted to progressHandler one second after each resume.
		progressHandler.sendEmptyMessageDelayed(1,
				1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("VideoActivity", "OnDestroy");

		// The popup is dismissed so it is not left attached to a window that is being destroyed.
		controlPopup.dismiss();

		playbackController.stop();
	}
}
