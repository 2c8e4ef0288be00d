/*
 * Deletes one conversation's messages after the user confirms in a dialog, then clears its
 * notification, drafts and unread state.
 */
package com.obvaren.emicall.ui.messages;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.PreferenceStore;

final class DeleteAllClickListener implements
		android.view.View.OnClickListener {

	final MessageListFragment fragment;

	/**
	 * Only the value "ALL_MESSAGE" triggers deletion; any other type makes the click do nothing.
	 */
	final String type;

	final String senderId;

	final Cursor cursor;

	final AlertDialog dialog;

	DeleteAllClickListener(MessageListFragment messagelistfragment,
			String type, String senderId, Cursor cursor,
			AlertDialog dialog) {
		fragment = messagelistfragment;
		this.type = type;
		this.senderId = senderId;
		this.cursor = cursor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		String count;
		if (type.equals("ALL_MESSAGE")) {
			DBHelper.getInstance();
			// The unread count is read before the messages are marked read, because reading it
			// afterwards would return the post-clear count.
			count = DBHelper.getUnreadCountBySender(
					fragment.context, senderId);
			DBHelper.getInstance();
			DBHelper.markSenderMessagesRead(senderId);
			fragment.deleteFileFromContact(cursor);
			DBHelper.getInstance();
			// The message type is reset by the bare user id extracted from senderId, not by the
			// full sender address.
			DBHelper.resetMessageType(
					CommonUtils.extractUserId(senderId));
			NotificationHelper.getInstance(fragment.getActivity())
					.cancelFourthNotification();
			// The clear broadcast carries the sender so listeners can drop that conversation's
			// unread state.
			if (Integer.parseInt(count) >= 0) {
				Intent intent = new Intent(
						"com.service.ACTION_SIP_MESSAGE_CLEAR");
				intent.putExtra("sender", senderId);
				fragment.context.sendBroadcast(intent);
			}
			fragment.context
					.getContentResolver()
					.delete(
							ChatMessage.DRAFT_URI,
							"messages_group_id=?",
							new String[] { senderId });
			dialog.dismiss();
			// Copies each cursor message id into its matching check id, for both local and
			// national, so messages up to the current cursor count as already checked.
			PreferenceStore preferencestore = new PreferenceStore(
					fragment.context);
			preferencestore.put("max_local_check_msg_id",
					preferencestore
							.getValue("max_local_cursor_msg_id"));
			preferencestore.put("max_national_check_msg_id",
					preferencestore
							.getValue("max_national_cursor_msg_id"));
		}
	}
}
