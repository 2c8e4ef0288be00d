package com.obvaren.emicall.ui.messages;

import android.view.MotionEvent;
import android.view.View;

/**
 * Switches the input area to the "more" panel and scrolls the chat to the bottom.
 */
final class MessageMoreTouchListener implements View.OnTouchListener {
	final MessageActivity activity;

	MessageMoreTouchListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Reacts only on ACTION_DOWN. Returning false lets the view's own touch handling run as
		// well.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.model = "more";
			activity.ll_bottom_send_file.setVisibility(View.GONE);
			activity.all_emotion.setVisibility(View.GONE);
			activity.txt_more.setImageDrawable(activity.moreDrawable);

			// The emotion button stays hidden for feedback conversations and when talkfrom is
			// null.
			if ((activity.talkfrom != null) && !activity.talkfrom.contains("feedback")) {
				activity.txt_emotion.setVisibility(View.VISIBLE);
			}
			if (activity.lv_message != null) {
				// The 500 ms delay lets the panel visibility changes apply before the scroll.
				activity.lv_message.postDelayed(new ScrollToBottomRunnable(this), 500);
			}
		}

		return false;
	}
}
