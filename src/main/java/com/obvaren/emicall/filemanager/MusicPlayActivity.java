/*
 * Plays an audio file named by the mediaURL extra and lets the user step through the other audio
 * files in its directory. onCreate starts playback first, then scans the parent directory into the
 * lists playlist and titles that back the on-screen list, and finds the start file's index. Each
 * track change stops the current PlaybackController, and playPath builds a fresh one wired to the
 * seek bar, time labels and play/pause buttons. currentIndex is static, so its value is shared by
 * every instance of the class.
 */
package com.obvaren.emicall.filemanager;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.utils.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicPlayActivity extends ListActivity {
	private TextView titleView;
	private ImageButton startButton, pauseButton, stopButton, nextButton,
			prevButton;
	private static SeekBar seekBar;
	private TextView playTimeView, totalTimeView;

	Handler handler = new Handler();

	MediaPlayer mediaPlayer = new MediaPlayer();
	boolean isPrepared = false;
	public boolean stopped = false;
	public static int currentIndex = 0;
	public List<FileEntry> playlist;
	/**
	 * Kept index-aligned with playlist: both get an entry in the same loop step, so list position
	 * p in onListItemClick names playlist entry p.
	 */
	public List<String> titles = new ArrayList<String>();

	private String mediaUrl;

	private PlaybackController playbackController;
	protected EmiCallApplication emiCallApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player);

		startButton = (ImageButton) findViewById(R.id.btnStart);
		pauseButton = (ImageButton) findViewById(R.id.btnPause);
		stopButton = (ImageButton) findViewById(R.id.btnStop);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		prevButton = (ImageButton) findViewById(R.id.btnPrev);
		titleView = (TextView) findViewById(R.id.mediaTitle);
		playTimeView = (TextView) findViewById(R.id.playTime);
		totalTimeView = (TextView) findViewById(R.id.musicTime);
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		mediaUrl = getIntent().getStringExtra("mediaURL");

		// Playback starts before the playlist is built, so the first track plays even if the
		// directory scan finds nothing.
		playPath(mediaUrl);

		File file = new File(mediaUrl);

		File parentFile = new File(file.getParent());
		File[] fileList = parentFile.listFiles();

		playlist = new ArrayList<FileEntry>();
		// listFiles returns null when the parent cannot be listed, which leaves an empty playlist;
		// the order of entries is whatever listFiles yields, which Java does not specify.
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
				if (type.equals("audio/*")) {
					playlist.add(fileEntry);

					String title = fileEntry.Name;
					// strip the fixed-length prefix from matching file names
					if (FileNameUtils.matches(title, FileNameUtils.PREFIXED_NAME_PATTERN)) {
						title = title.substring(18);
					}
					titles.add(title);
				}
			}
		}

		setListAdapter(new ArrayAdapter<String>(this, R.layout.musictime,
				titles));

		currentIndex = indexOfPath(mediaUrl);

		emiCallApplication = (EmiCallApplication) getApplication();
		emiCallApplication.getUiManager();
		AppActivityManager.pushActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationHelper notificationHelper = emiCallApplication
				.getCallService();
		// A status notification naming this activity's class is shown only while the app is in the
		// background and there are no missed calls or messages.
		if (emiCallApplication.isAppInBackground()
				&& NotificationHelper.missedCallCount == 0
				&& NotificationHelper.missedMessageCount == 0) 
		{

			notificationHelper.showStatusNotification(getClass().getName());
		}
	}

	private int indexOfPath(String path) {
		for (int i = 0; i < playlist.size(); i++) {
			if (playlist.get(i).Path.equals(path)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Start-up failures are printed and swallowed, and the pause button is shown regardless.
	 * stopped is cleared first so that a later Start calls play rather than rebuilding.
	 */
	private void playPath(String path) {
		stopped = false;

		try {
			titleView.setText(path.substring(path.lastIndexOf("/") + 1,
					path.length()));

			playbackController = new PlaybackController(this);

			playbackController.setProgressBar(seekBar);
			playbackController.setPositionView(playTimeView);
			playbackController.setDurationView(totalTimeView);
			playbackController.setPauseButton(pauseButton);
			playbackController.setPlayButton(startButton);

			playbackController.startStreaming(path);

		} catch (Exception e) {
			e.printStackTrace();
		}

		pauseButton.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.GONE);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnStart:
			// After Stop, Start replays mediaUrl, the file the activity was opened with, not the
			// entry at currentIndex.
			if (stopped) {
				playPath(mediaUrl);
			} else {
				playbackController.play();
				startButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnPause:
			if (playbackController.isPlaying()) {
				playbackController.pause();

				startButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
			break;
		case R.id.btnStop:
			stopped = true;
			playbackController.stop();
			startButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			break;
		case R.id.btnNext:
			// Example with three tracks at index 2: the index becomes 3, the toast shows, and it
			// is set back to 2 without touching playback.
			currentIndex++;
			if (currentIndex >= playlist.size()) {
				Toast.makeText(this, R.string.last_song, Toast.LENGTH_SHORT)
						.show();

				currentIndex = playlist.size() - 1;
				return;
			}

			String path = playlist.get(currentIndex).Path;

			playbackController.stop();
			playPath(path);
			break;
		case R.id.btnPrev:
			currentIndex--;
			if (currentIndex < 0) {
				Toast.makeText(this, R.string.first_song, Toast.LENGTH_SHORT)
						.show();
				currentIndex = 0;
				return;
			}

			String pathPrev = playlist.get(currentIndex).Path;

			playbackController.stop();
			playPath(pathPrev);
			break;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int p,
			final long id) {
		super.onListItemClick(l, v, p, id);

		currentIndex = p;

		String path = playlist.get(currentIndex).Path;

		playbackController.stop();
		playPath(path);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Playback ends with the activity; it is then removed from AppActivityManager, matching
		// the push in onCreate.
		playbackController.stop();

		emiCallApplication.getUiManager();
		AppActivityManager.popActivity(this);
	}
}
