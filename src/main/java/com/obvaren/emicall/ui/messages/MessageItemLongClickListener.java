package com.obvaren.emicall.ui.messages;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.utils.Logger;

/**
 * Long-press opens the item dialog, except on row 0 and on the listed system conversations.
 */
final  class MessageItemLongClickListener implements  AdapterView.OnItemLongClickListener {
	final  MessageListFragment fragment;
	MessageItemLongClickListener(MessageListFragment messageListFragment) {
		fragment = messageListFragment;
	}

	@Override
	public final  boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
		Logger.info("MessageListFragment", "arg2 =" + position);
		// Row 0 is not a message. Returning false leaves the event unconsumed.
		if(position == 0){
			return false;
		}
		else{
			Cursor cursor = fragment.messageAdapter.getCursor();
			// Row n maps to cursor entry n - 1, the same offset used for the click and the dialog.
			cursor.moveToPosition(position - 1);
			String from = cursor.getString(cursor.getColumnIndex("message_ordering"));
			// Any of these markers in message_ordering suppresses the dialog. Returning true still
			// consumes the long-press, so no click follows.
			if (from.contains("feedback") || from.contains("公司消息") || from.contains("联通客服") || from.contains("会议通知")|| from.contains("w_all")
					 || from.contains("消息中心")|| from.contains("n_all")|| from.contains("文件柜"))
				return true;
			fragment.longClickItemDialog(position - 1, fragment.message_type);
			return true;

		}
	}

}
