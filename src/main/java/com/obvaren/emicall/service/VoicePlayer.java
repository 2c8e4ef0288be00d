/*
 * Plays one voice-message file at a time in response to command intents. Every state change is
 * reported as a "play_update_item" broadcast that carries a FileItem. onCommand2 either stops and
 * releases the shared MediaPlayer or, for "play_noplay", toggles or switches playback, and
 * starting a file marks its chat message as read. player, instance, playState and playName are
 * static, and release2 clears both player and instance, so the next getInstance builds a fresh
 * player. The completion and error listeners set the final state and then release.
 */
package com.obvaren.emicall.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.utils.Logger;

import java.io.File;

public class VoicePlayer {

	private Context context = null;

	private static MediaPlayer player = null;
	private static VoicePlayer instance = null;

	private VoicePlayer() {
		if (player == null) {
			player = new MediaPlayer();
		}
	}

	/**
	 * Each call replaces the stored context, so broadcasts and the read update use the context
	 * from the most recent caller.
	 */
	public static synchronized VoicePlayer getInstance(Context context) {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		instance.context = context;
		return instance;
	}

	public static void release2() {
		if (player != null) {
			Logger.info("VoicePlayer", "release()...,");
			player.release();
			player = null;
			instance = null;
		}
	}

	String currentPath = "";

	static String playState = "play_state";
	// display name of the voice message currently playing
	static String playName = "";

	/**
	 * The command comes in the "play_state_str" extra. "play_pause" and "play_stop" both stop and
	 * release, "play_noplay" plays the file in "play_path_str", and any other value does nothing.
	 */
	public final void onCommand2(Intent intent) {
		String cmd = "";
		String name = "";
		if ((null != intent) && ((intent == null) || (intent.hasExtra("play_state_str")))) {
			if (intent.hasExtra("play_state_str")) {
				cmd = intent.getStringExtra("play_state_str");
				Logger.info("VoicePlayer", "onCommand()..., cmd:" + cmd);

				if (intent.hasExtra("play_name_str")) {
					name = intent.getStringExtra("play_name_str");
				}
				// A stop broadcast goes out only if something was actually playing, but the player
				// is released in either case.
				if (cmd.equals("play_pause") || cmd.equals("play_stop")) {
					if (player != null) {
						playState = "play_stop";
						if (player.isPlaying()) {
							Logger.info("VoicePlayer", "stop()...,");
							player.stop();
							broadcastStatus(currentPath, "play_stop", playName);
						}

					}
					release2();
				}

				if (cmd.equals("play_noplay")) {
					final String path = intent.getStringExtra("play_path_str");
					final boolean isToPlayAfterDowning = intent.getBooleanExtra("is_to_play_after_downing", false);
					Logger.info("VoicePlayer", "play()..., enter..., name:" + name);

					boolean isPlaying = false;

					try {
						// This decision uses the static playState, not player.isPlaying. Tapping
						// the file that is already playing stops it and reports "play_pause"
						// without releasing. Tapping a different file stops the current one and
						// goes on to start the new one, unless the request follows a finished
						// download, in which case the running playback is left alone.
						isPlaying = playState.equals("play_playing") ? true : false;
						if (isPlaying) {
							if (currentPath.equals(path)) {
								Logger.info("VoicePlayer", "play()..., 正在播放..., 同一个语音，再次点击暂停,, isPlaying:" + player.isPlaying());
								playState = "play_pause";

								player.stop();
								broadcastStatus(currentPath, "play_pause", playName);
								return;
							} else {
								if (isToPlayAfterDowning) {
									return;
								}
								playState = "play_stop";
								String n = playName;
								player.stop();
								Logger.info("VoicePlayer", "play()..., 正在播放..., 另一个语音，再次点击停止");
								broadcastStatus(currentPath, "play_stop", n);
								currentPath = path;
							}
						}

						// A missing file reports "play_error" for the requested path and clears
						// currentPath, leaving the player itself untouched.
						if (!new File(path).exists()) {
							Logger.info("VoicePlayer", "play()..., 文件不存在，播放失败");
							currentPath = "";
							playState = "play_error";
							broadcastStatus(path, "play_error", name);
						} else {
							if (player != null) {
								player.stop();
							}

							// reset returns the player to the idle state so that setDataSource is
							// accepted, and prepare runs synchronously before start.
							player.reset();
							player.setDataSource(path);
							player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							player.prepare();
							player.start();
							Logger.info("VoicePlayer", "play()..., 播放新语音, isPlaying:" + player.isPlaying());
							markAsRead(path);
							playState = "play_playing";
							currentPath = path;
							playName = name;
							broadcastStatus(path, "play_playing", name);

							// The listeners are attached only after start succeeds, which is why
							// the failure path below reports and releases on its own.
							player.setOnCompletionListener(new VoicePlayerCompletionListener(this));
							player.setOnErrorListener(new VoicePlayerErrorListener(this));

						}
					} catch (Exception e) {
						Logger.error("VoicePlayer", "play()..., 播放异常:" + e.toString());
						currentPath = path;
						playName = name;
						playState = "play_error";
						markAsRead(currentPath);
						broadcastStatus(currentPath, "play_error", playName);
						release2();
					}
				}
			}
		}
	}

	/**
	 * Marks as read every chat message whose body equals the file path, through the chat message
	 * content provider.
	 */
	private void markAsRead(String path) {
		ContentValues values = new ContentValues();
		values.put("read", true);
		context.getContentResolver().update(ChatMessage.CONTENT_URI, values, "body= ? ", new String[] { path });
	}

	final void broadcastStatus(String path, String state, String name) {
		Logger.info("VoicePlayer", "updateStatus()..., name:" + name + ", status:" + state);
		Intent intent = new Intent("play_update_item");
		FileItem item = new FileItem();
		item.setPath(path);
		item.setName(name);
		item.setPlayState(state);
		intent.putExtra("play_file_item", item);
		context.sendBroadcast(intent);
	}

}
