package com.obvaren.emicall.ui.messages;

import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.ui.adapters.MessageListAdapter;
import com.obvaren.emicall.utils.Logger;

/**
 * The first touch on the search field switches the list to a search adapter.
 */
final  class MessageSearchTouchListener implements View.OnTouchListener {
	final  MessageListFragment fragment;
	MessageSearchTouchListener(MessageListFragment messageListFragment) {
		fragment=messageListFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Logger.info("MessageListFragment", "onTouch(), event:" + event.getAction() +", searchMode:"+ fragment.searchMode );		
		fragment.et_message_search.setCursorVisible(true);

		// Runs once per search session. isSearching blocks rebuilding the adapter on later
		// touches.
		if (event.getAction() == MotionEvent.ACTION_DOWN  && !fragment.isSearching ) {
			
			fragment.rl_title.setVisibility(View.GONE);
			fragment.txt_message_cancel.setVisibility(View.VISIBLE);
			
				// searchCursor may be null here. A cursor adapter with a null cursor shows no
				// rows.
				fragment.messageSearchAdapter=new MessageListAdapter(fragment.context,fragment.searchCursor, fragment.message_type);
			
			
			fragment.lv_display_all_message.setAdapter(fragment.messageSearchAdapter);
			fragment.isSearching = true;
		
			
		}
		// Returning false lets the EditText still take focus and place its cursor.
		return false;
	}

}
