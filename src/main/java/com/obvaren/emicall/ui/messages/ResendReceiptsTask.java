/*
 * Resends receipts for a group conversation. It queries the stored group messages whose type is
 * "5" for the activity's gid. For each row it builds a receipt XML from the body, the message
 * value, and sender and receiver ids suffixed with the activity's newEid, then passes it to
 * MessageActivity.reSendMessage, addressed to the user name extracted from the stored receiver.
 */
package com.obvaren.emicall.ui.messages;

import android.database.Cursor;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

final class ResendReceiptsTask implements Runnable {
	final MessageActivity activity;

	ResendReceiptsTask(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	public final void run() {
		Cursor cursor = activity.getContentResolver().query(ChatMessage.CONTENT_URI_GROUP,
				new String[] { "receiver",
				"body", "message_value" },
				"gid = ? and type = ?",
				new String[] { activity.mGid, "5" }, null);
		// Each row produces one resend; an empty result sends nothing.
		while (cursor.moveToNext()) {
			String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
			String messageValue = cursor.getString(cursor.getColumnIndex("message_value"));
			String msgText = cursor.getString(cursor.getColumnIndex("body"));
			String sender = null;
			String receiverUid = null;
			// Conference messages also put esnLocal in front of the sender; both branches build
			// receiverUid the same way.
			if (CommonUtils.isConferenceMsg(messageValue)) {
				sender = activity.esnLocal + WebUrlManager.getInstance().getUserName() + "_" + activity.newEid;
				receiverUid = CommonUtils.extractUserId(receiver) + "_" + activity.newEid;
			} else {
				sender = WebUrlManager.getInstance().getUserName() + "_" + activity.newEid;
				receiverUid = CommonUtils.extractUserId(receiver) + "_" + activity.newEid;
			}
			// The receipt's receiver is extracted again from receiverUid, while the send
			// destination comes from the raw receiver address.
			String receiverSip = CommonUtils.extractUserId(receiverUid);
			String code = GroupXmlUtils.CODE_103;
			String xml = BuildXmlUtils.buildReceiptMessageXml(msgText, sender, receiverSip, messageValue);
			String dest = AddressUtil.extractUserName((CharSequence) receiver);
			MessageActivity.reSendMessage(xml, dest, "");
			Logger.info("MessageActivity", "reSendReceipt()...,sender:" + sender + ",receiver:" + receiver + ",msgText:" + msgText + ",value:" + messageValue);
		}
		if (cursor != null)
			cursor.close();
	}
}
