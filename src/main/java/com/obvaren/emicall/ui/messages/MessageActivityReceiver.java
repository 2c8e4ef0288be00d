package com.obvaren.emicall.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.EmojiMaps;
import com.obvaren.emicall.utils.Logger;

/**
 * Handles the broadcasts MessageActivity registers for: row menus and mentions from the list,
 * emotion picks, messages and files arriving for this conversation, transfer and playback
 * progress, group changes and the requests to close the screen.
 */
final class MessageActivityReceiver extends MessageActivity.MessageBroadcastReceiver {
	MessageActivity activity;

	MessageActivityReceiver(MessageActivity activity) {
		// The base class is an inner class of MessageActivity, so it needs the activity as its
		// outer instance.
		activity.super();
		this.activity = activity;
	}

	@Override
	public void release() {
		// After release every broadcast is ignored, because onReceive returns while activity is
		// null.
		activity = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity == null || action == null) {
			return;
		}
		Logger.info("MessageActivity", "onReceive()..., action:" + action);
		if (action.equals("position")) {
			activity.longClickItemDialog();
		} else if (action.equals("@name")) {
			insertMention(intent.getStringExtra("name"));
		} else if (action.equals("choose emotion")) {
			String des = intent.getStringExtra("des");
			// A pick whose des is missing or unknown to EmojiMaps acts as the delete key.
			if (des != null && EmojiMaps.emojiResources.containsKey(des)) {
				insertText(des);
			} else {
				activity.processDeleteEmotion();
			}
		} else if (action.equals(MessageActivity.NO_RECORD_PERMISSION)) {
			activity.has_record_pemission = false;
		} else if (action.equals(MessageActivity.ACTION_MESSAGE_DETAIL_FINISH)) {
			activity.finish();
		} else if (action.equals(MessageActivity.ACTION_GROUP_EXIT_DELETE)) {
			String mid = intent.getStringExtra("mid");
			// A missing mid closes any group screen. A present mid closes only the matching group.
			if (activity.webMeeting != null && (mid == null || mid.equals(activity.webMeeting.getMid()))) {
				activity.group_exit = true;
				activity.finish();
			}
		} else if (action.equals("GROUP_UPDATE_SUCC_BROADCAST") || action.equals("ALLOW_NOTIFY")) {
			if (activity.webMeeting != null) {
				WebMeeting meeting = DBHelper.getWebMeetingByMid(activity.webMeeting.getMid());
				if (meeting != null) {
					activity.webMeeting = meeting;
					if (meeting.getNotify() != null) {
						activity.isNotify = meeting.getNotify();
					}
					// a rename shows in the title
					activity.initGroupNameIfExit();
				}
				activity.updateMembers();
			}
		} else if (action.equals("play_update_item")) {
			FileItem item = (FileItem) intent.getSerializableExtra("play_file_item");
			if (item != null && activity.messageAdapter != null) {
				FileItem shown = activity.getFileItemFromItemView(item.getName());
				shown.setPath(item.getPath());
				shown.setPlayState(item.getPlayState());
				activity.messageAdapter.notifyDataSetChanged();
			}
		} else if (action.equals("file_trans_update_item")) {
			FileItem item = (FileItem) intent.getSerializableExtra("file_trans_file_item");
			if (item != null && activity.messageAdapter != null) {
				FileItem shown = activity.getFileItemFromItemView(item.getName());
				shown.fileTransState = item.fileTransState;
				shown.fileTransProgress = item.fileTransProgress;
				activity.messageAdapter.notifyDataSetChanged();
			}
		} else if (action.equals("com.service.MESSAGE_RECEIVED")
				|| action.equals("com.service.MESSAGE_RECEIVED_GROUP")
				|| action.equals("com.service.FILE_RECEIVED")
				|| action.equals("com.service.GROUP_FILE_RECEIVED")
				|| action.equals("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE")
				|| action.equals("VOICE_FILE_RECEIVED_DOWNLOAD_SUCC")) {
			String sender = intent.getStringExtra("sender");
			// A broadcast without a sender reloads every open chat.
			if (sender == null || isThisConversation(sender)) {
				// The new rows come in through the loader; they are marked read and the list
				// follows them to the bottom.
				activity.isToReflash = true;
				reload();
				activity.mHandler.sendEmptyMessage(10);
			}
		} else if (action.equals("com.service.ACTION_SIP_MESSAGE_CLEAR")) {
			activity.setUnreadMessage();
		} else if (action.equals("com.service.AUTODOWN_PHOTO_NO")) {
			if (activity.messageAdapter != null) {
				activity.messageAdapter.setAutoDownload(false);
			}
		} else if (action.equals("com.service.ACTION_AUTO_DOWNLOAD_PICTURE")
				|| action.equals("com.service.ACTION_AUTO_DOWNLOAD_VIDEO")) {
			if (activity.messageAdapter != null) {
				activity.messageAdapter.autoDownloadPhoto();
			}
		} else if (action.equals("com.service.ACTION_UPLOAD_SUCC")) {
			// A file of this chat is on the file server: the receiver is told where to fetch it.
			sendUploadedFile(intent);
			if (activity.messageAdapter != null) {
				activity.isToReflash = false;
				reload();
			}
		} else if (activity.messageAdapter != null) {
			// Send results, upload and download states, playback and network changes: the rows
			// are bound again from the current data.
			activity.isToReflash = false;
			reload();
			activity.messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the file message for an upload that finished, the same way the share screen does:
	 * types "0" and "4" go to the group, type "1" to the peer in the thread both sides name alike.
	 */
	private void sendUploadedFile(Intent intent) {
		String name = intent.getStringExtra("name");
		String displayName = intent.getStringExtra("displayname");
		String path = intent.getStringExtra("path");
		String size = intent.getStringExtra("size");
		String pieces = intent.getStringExtra("pieces");
		String link = intent.getStringExtra("link");
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		String sender = intent.getStringExtra("sender");
		String type = intent.getStringExtra("type");
		String receiver = CommonUtils.extractUserId(intent.getStringExtra("receiver"));
		// Any missing extra, apart from path, means nothing is sent.
		if (name == null || displayName == null || size == null || pieces == null || link == null || type == null
				|| username == null || password == null || sender == null || receiver == null) {
			return;
		}
		// Types other than "0", "1" and "4" send with an empty session and an empty recipient.
		String session = "";
		String to = "";
		if (type.equals("0") || type.equals("4")) {
			session = receiver;
			to = receiver;
			// In a group the sender is replaced by the own user name.
			sender = WebUrlManager.getInstance().getUserName();
		} else if (type.equals("1")) {
			to = receiver + "_" + activity.newEid;
			// Both ids must be numeric, since Long.parseLong throws otherwise. The lower id comes
			// first in the session, so for 1002 and 1005 both sides build the same name with 1002
			// first.
			long own = Long.parseLong(BuildXmlUtils.extractUsername(sender));
			long peer = Long.parseLong(BuildXmlUtils.extractUsername(receiver));
			if (own < peer) {
				session = "g_" + sender + "_" + activity.newEid + "_" + receiver + "_" + activity.newEid;
			} else {
				session = "g_" + receiver + "_" + activity.newEid + "_" + sender + "_" + activity.newEid;
			}
		}
		String xml = BuildXmlUtils.buildUploadFileXml(type, name, displayName, path, size, pieces, link, username,
				password, sender + "_" + activity.newEid, receiver + "_" + activity.newEid, session);
		activity.messageSend(xml, to, "");
	}

	/**
	 * Loads the conversation's rows again, keeping the number of pages shown.
	 */
	private void reload() {
		// Loader 0 holds the conversation. onContentChanged makes the existing loader reload in
		// place; without one, the loader is started fresh.
		Loader<Cursor> loader = activity.getSupportLoaderManager().getLoader(0);
		if (loader != null) {
			loader.onContentChanged();
		} else {
			activity.restartLoader();
		}
	}

	/**
	 * The sender of a broadcast names this chat when it is the chat's address, or its user or
	 * group id.
	 */
	private boolean isThisConversation(String sender) {
		// Without an address for this chat nothing matches, not even a null-safe id compare.
		String from = activity.getFrom();
		if (from == null) {
			return false;
		}
		if (sender.equals(from) || sender.equals(activity.talkfrom)) {
			return true;
		}
		// Comparing the extracted ids lets different address forms of the same user match.
		String id = CommonUtils.extractUserId(sender);
		return id != null && id.equals(CommonUtils.extractUserId(from));
	}

	/**
	 * A long press on an avatar mentions that member: the "@name" is put in at the cursor and
	 * remembered, so deleting into it removes it whole.
	 */
	private void insertMention(String name) {
		// Without the atUser list the mention is dropped entirely, not just left unremembered.
		if (name == null || activity.atUser == null) {
			return;
		}
		insertText(name + " ");
		activity.atUser.add(name);
	}

	private void insertText(String text) {
		String content = activity.message_content.getText().toString();
		int selectionEnd = activity.message_content.getSelectionEnd();
		// A negative selection end means no cursor, so the text is appended.
		if (selectionEnd < 0) {
			selectionEnd = content.length();
		}
		String body = content.substring(0, selectionEnd) + text + content.substring(selectionEnd);
		activity.message_content.setText(activity.transferBody(body));
		// The cursor goes right after the inserted text. With "ab" and the cursor at 1, inserting
		// "x " gives "ax b" with the cursor at 3.
		activity.message_content.setSelection(selectionEnd + text.length());
	}
}
