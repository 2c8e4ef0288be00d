/*
 * Refreshes the group screen's member count and member grid when it receives a message with what
 * 0; any other value is ignored.
 */
package com.obvaren.emicall.ui.messages;

import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.R;

final class PersonCountHandler extends Handler {

	final MessageDisplayActivity activity;

	PersonCountHandler(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages run on the looper of the thread that created the handler, so member lists built
		// elsewhere reach the views through it.
		switch (msg.what) {
		case 0:
			// The count text is the member count followed by the person string, for example 5
			// members gives "5" plus that string.
			activity.groupNumberView.setText((new StringBuilder())
					.append(activity.members.size()).append(activity.getString(R.string.person))
					.toString());
			activity.memberAdapter.setContacts(activity.members);
			activity.memberAdapter.notifyDataSetChanged();
			break;
		}
	}
}
