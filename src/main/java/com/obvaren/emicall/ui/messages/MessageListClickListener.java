package com.obvaren.emicall.ui.messages;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.ChooseContactsActivity;

/**
 * Handles the search bar's cancel and clear buttons and the add-conversation button.
 */
final  class MessageListClickListener implements View.OnClickListener {
	final  MessageListFragment fragment;
	MessageListClickListener(MessageListFragment messageListFragment) {
		fragment = messageListFragment;
	}

	@Override
	public final  void onClick(View v) {
		switch (v.getId()) {
		// Cancel leaves search mode entirely: it clears the text, hides both search buttons and
		// shows the title bar again.
		case R.id.txt_message_cancel:
			fragment.et_message_search.setText("");
			fragment.img_search_delete.setVisibility(View.GONE);
			fragment.txt_message_cancel.setVisibility(View.GONE);

			fragment.rl_title.setVisibility(View.VISIBLE);
			 // The search cursor is closed and then nulled, so later code finds null rather than a
			 // closed cursor.
			 if(fragment.searchCursor!=null) fragment.searchCursor.close();
			fragment.searchCursor = null;
			fragment.isSearching = false;
			fragment.hideInputMethod(fragment.et_message_search);
			break;
		// Clear only empties the text and drops the results. The cancel button and the hidden
		// title stay as they are.
		case R.id.img_search_delete:
			fragment.et_message_search.setText("");
			fragment.isSearching = false;
		     if(fragment.searchCursor!=null) fragment.searchCursor.close();
			fragment.searchCursor = null;
			fragment.hideInputMethod(fragment.et_message_search);
			break;
		case R.id.txt_add:
			Intent intent = new Intent(fragment.context, ChooseContactsActivity.class);
			intent.putExtra("invite_type", "MESSAGE_INVITE");
			// This flag is sent as the string "true", not a boolean, so the receiver must read it
			// with getStringExtra.
			intent.putExtra("only_display_local_contacts", "true");
			// The result comes back to the fragment's onActivityResult with request code 1.
			fragment.startActivityForResult(intent, 1);
			break;
		}

	}

}
