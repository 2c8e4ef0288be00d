package com.obvaren.emicall.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * 
 * @function 你可以通过注册BroadCastReceiver,来处理能主动知道何时数据发生了变化
 * 
 */
final class MessageListReceiver extends BroadcastReceiver {
	final MessageListFragment fragment;

	MessageListReceiver(MessageListFragment messageListFragment) {
		fragment = messageListFragment;
	}

	/**
	 * Separate ifs handle unread counts and reloading. From play_update_item onward, an else-if
	 * chain runs at most one branch.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("MessageListFragment", "onReceive()...., action: " + action);

		// 清楚所有未读数
		if (action.equals("MESSAGE_ALL_CLEAR")) {
			// Passing null clears the unread counts of all senders.
			fragment.messageAdapter.clearUnReadSum(null);
		}
		// +清楚指定账号的未读数
		if (action.equals("com.service.ACTION_SIP_MESSAGE_CLEAR")) {
			String from = intent.getStringExtra("sender");
			Logger.info("MessageListFragment", "onReceive()...., from: " + from);
			if (from != null)
				fragment.messageAdapter.clearUnReadSum(from);
		}

		// Restarts loader 3 with the fragment as callbacks, so the list is reloaded from scratch.
		if (action.equals("CLEAR_MESSAGE_ACCOUT")) {
			fragment.getActivity().getSupportLoaderManager().restartLoader(3, null, fragment);
		}
		// +统计指定账号的未读数

		if (action.equals("com.service.FILE_RECEIVED") || action.equals("com.service.GROUP_FILE_RECEIVED")
				|| action.equals("com.service.MESSAGE_RECEIVED") || action.equals("com.service.NOTIFY_RECEIVED_GROUP")
				|| action.equals("com.service.MESSAGE_RECEIVED_GROUP") || action.equals("FILE_DATA_CHANGEED")
				|| action.equals("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE")
				|| action.equals("com.service.ACTION_INIT_EMI_MESSAGE")) {
			String from = intent.getStringExtra("sender");
			Logger.info("MessageListFragment", "onReceive()...., from: " + from);
			// Messages from SELF never raise an unread count. The adapter may not exist yet.
			if (from != null && !from.equals("SELF") && fragment.messageAdapter != null) {
				Integer unReadCount = fragment.messageAdapter.queryUnReadCount(from);
				// Each broadcast adds exactly one, whichever of the listed actions it is.
				fragment.messageAdapter.updateUnReadCount(from, unReadCount + 1);
			}

		}
		// + 减去指定账号的已读数
		if (action.equals("unread sum")) {

			// Both extras are strings. If either is missing, the broadcast is ignored.
			String from = intent.getStringExtra("from");
			String sum = intent.getStringExtra("sum");
			if (from == null || sum == null)
				return;
			Logger.info("MessageListFragment", "onReceive()...., from: " + from + ",sum:" + sum);

			Integer unReadCount = fragment.messageAdapter.queryUnReadCount(from);
			// sum must be a decimal integer string, or parseInt throws NumberFormatException.
			Integer left = unReadCount - Integer.parseInt(sum);

			// Example: 5 unread minus sum 3 stores 2, while 2 minus 5 is clamped to 0. With 0
			// unread and sum 0, nothing is written.
			if (left < 0) {
				fragment.messageAdapter.updateUnReadCount(from, 0);
			} else if (unReadCount > 0 && left >= 0) {
				fragment.messageAdapter.updateUnReadCount(from, left);
			}

		}
		// The matching list item is looked up by file name and takes the broadcast item's path,
		// name and play state.
		if (action.equals("play_update_item")) {
			FileItem item = (FileItem) intent.getSerializableExtra("play_file_item");
			FileItem itemView = fragment.getFileItemFromItemView(item.getName());

			itemView.setPath(item.getPath());
			itemView.setName(item.getName());
			itemView.setPlayState(item.getPlayState());
			fragment.setFileItemFromItemView(itemView);
			fragment.updateListView(false);

		} else if (action.equals("GROUP_UPDATE_SUCC_BROADCAST")) {

			String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
			// A deleted group only needs a redraw. Any other type with a GROUP_EDIT extra also
			// drops the cached item views.
			if (type.equals("GROUP_DELETE_SUCC")) {
				fragment.messageAdapter.notifyDataSetChanged();
			} else {
				WebMeeting group = (WebMeeting) intent.getSerializableExtra("GROUP_EDIT");
				if (group != null) {
					// Cached views are cleared first, so rows are rebuilt from the cursor rather
					// than reused.
					fragment.messageAdapter.getItemView().clear();
					fragment.messageAdapter.notifyDataSetChanged();
					String result = intent.getStringExtra("GROUP_UPDATE_RESULT");
					String gid = intent.getStringExtra("GROUP_ID");

					// The chat is opened only for a successful create ("s") that carries a
					// non-empty group id found in the database.
					if (result.equals("s") && type.equals("GROUP_CREATE_SUCC") && gid != null && !"".equals(gid)) {
						DBHelper dbHelper = DBHelper.getInstance();
						WebMeeting webMeeting = dbHelper.getWebMeetingByMid(gid);
						if (webMeeting != null) {
							// conference descriptions carry a 4-character prefix before the user name
							String description = !CommonUtils.isConferenceMsg(webMeeting.getQuantity())
									? webMeeting.getDescription() : webMeeting.getDescription().substring(4);
							// Only the member whose user name matches the description gets the new
							// group's chat opened.
							if (description.equals(WebUrlManager.getInstance().getUserName())) {
								Intent i = new Intent(context, MessageActivity.class);
								// If MessageActivity is already in the task, the activities above
								// it are closed.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("TALK_WEBMEETING", webMeeting);
								context.startActivity(i);
							}
						}
					}
				}
			}

		} else if (action.equals("ACTION_GROUP_EXIT_DELETE")) {

			Logger.info("MessageListFragment", "onReceive()...., action:" + action);
			// National company mode lists every conversation. Otherwise the list is limited by the
			// fragment's where and localMsgValue.
			if (fragment.IS_NATIONAL_COMPANY_MODE) {
				fragment.cursor = context.getContentResolver().query(ChatMessage.CONVERSATION_URI, null, null, null, null);
			} else {
				fragment.cursor = context.getContentResolver().query(ChatMessage.CONVERSATION_URI, null, fragment.where,
						fragment.localMsgValue, null);
			}
			// The new cursor replaces the adapter's current one. swapCursor returns the old cursor
			// without closing it.
			fragment.messageAdapter.swapCursor(fragment.cursor);
			fragment.messageAdapter.setDismiss(true);
			fragment.messageAdapter.notifyDataSetChanged();

		} else if (action.equals("com.emicall.share.finish")) {
			// Resets all pending share fields together, so a later selection carries no shared
			// content.
			fragment.isShareIntent = false;
			fragment.share_type = null;
			fragment.share_path = null;
			fragment.share_text = null;
		} else if (action.equals("message_draft_update")) {
			fragment.messageAdapter.notifyDataSetChanged();
		}
	}
}
