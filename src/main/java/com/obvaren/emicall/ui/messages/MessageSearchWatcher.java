package com.obvaren.emicall.ui.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.ui.adapters.MessageListAdapter;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * Runs a search query on each edit, or restores the conversation list when the text is empty.
 */
final  class MessageSearchWatcher implements TextWatcher {
	final  MessageListFragment fragment;
	MessageSearchWatcher(MessageListFragment messageListFragment) {
		fragment=messageListFragment;
	}

	@Override
	public final  void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public final  void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public final  void afterTextChanged(Editable s) {
		String key = s.toString();
		// The conversation cursor is closed on every edit. The empty-text branch queries it again.
		if (fragment.cursor != null)
			fragment.cursor.close();
		// Text containing a single quote is handled like empty text and restores the full list.
		if (key.length() > 0&&!key.contains("\'")) {
			fragment.txt_message_cancel.setVisibility(View.VISIBLE);
			fragment.rl_title.setVisibility(View.GONE);
			// isSearching is reset here, so the next touch on the field rebuilds the adapter from
			// the new cursor.
			fragment.isSearching = false;
			
			fragment.img_search_delete.setVisibility(View.VISIBLE);
			fragment.searchMode=true;
				String where;
				// Example: key "abc" gives "%abc%", which matches any body or group name
				// containing abc.
				String like = "%" + key + "%";
				// The previous search cursor is closed before it is replaced.
				if (fragment.searchCursor != null)
					fragment.searchCursor.close();
				if (fragment.IS_NATIONAL_COMPANY_MODE){
					where = "(mime_type = ? or mime_type = ? ) and (body like ? or group_name like ? )";
					fragment.searchCursor = fragment.context.getContentResolver().query(ChatMessage.MESSAGE_SEARCH_URI, null, where,
							new String[] { GroupXmlUtils.TEXT_MIME_TYPE,GroupXmlUtils.NOTIFY_PLAIN_TYPE, like, like}, null);
				}
				else { 
					
					Logger.info("MessageListFragment", "search local");
					where = "(mime_type = ? or mime_type = ? ) and (body like ? or group_name like ? ) and (message_value = ? or message_value = ? or message_value = ? or message_value = ? or message_value = ? )";
					fragment.searchCursor = fragment.context.getContentResolver().query(ChatMessage.MESSAGE_SEARCH_URI, null, where
							, new String[] { GroupXmlUtils.TEXT_MIME_TYPE,GroupXmlUtils.NOTIFY_PLAIN_TYPE, like, like,"0","1","2","3","4"},  null);
				}
			// A new adapter is built for each query instead of swapping the cursor into the old
			// one.
			fragment.messageSearchAdapter = new MessageListAdapter(fragment.context, fragment.searchCursor, fragment.message_type);
			
			fragment.lv_display_all_message.setAdapter(fragment.messageSearchAdapter);
			fragment.et_message_search.requestFocus();
		} else {
			fragment.img_search_delete.setVisibility(View.GONE);
			fragment.rl_title.setVisibility(View.VISIBLE);
			fragment.txt_message_cancel.setVisibility(View.GONE);
			if (fragment.searchCursor != null)
				fragment.searchCursor.close();
			fragment.searchCursor = null;
			fragment.isSearching = false;
			fragment.hideInputMethod(fragment.et_message_search);
			fragment.searchMode=false;
			// Same conversation filter as the group-exit broadcast in MessageListReceiver.
			if (fragment.IS_NATIONAL_COMPANY_MODE)
				fragment.cursor = fragment.context.getContentResolver().query(ChatMessage.CONVERSATION_URI, null, null, null, null);
			else
				fragment.cursor = fragment.context.getContentResolver().query(ChatMessage.CONVERSATION_URI, null, fragment.where, fragment.localMsgValue, null);
			// A new adapter replaces messageAdapter, so later broadcasts update this instance.
			fragment.messageAdapter = new MessageListAdapter(fragment.context, fragment.cursor, fragment.message_type);
			fragment.lv_display_all_message.setAdapter(fragment.messageAdapter);

		}

	}

}
