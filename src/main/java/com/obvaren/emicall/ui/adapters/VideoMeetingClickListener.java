/*
 * Click handler that joins a video meeting from a message. It parses the room data out of the
 * message's room key, then starts the meeting screen with the room URL and the current user's
 * pinyin as the guest name.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.ui.videomeeting.VideoMeetingActivity;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.UserSession;

final class VideoMeetingClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	final String roomKey;
	VideoMeetingClickListener(MessageAdapter adapter, String roomKey) {
		this.adapter = adapter;
		this.roomKey = roomKey;
	}

	@Override
	public void onClick(View v) {
		// getInstance is called before the static getCurrentContact reads the session.
		UserSession.getInstance();
		ContactItem item = UserSession.getCurrentContact();
		VideoMeetingData data = GroupXmlUtils.parseVideoMeetingData2(roomKey);
		// The adapter's context must be a MessageActivity, since the launch casts it to one.
		Intent intent = new Intent(adapter.context, VideoMeetingActivity.class);
		intent.putExtra("roomKey", data.roomURL);
		intent.putExtra("guestName",item.pinyin);
		((MessageActivity) adapter.context).startActivity(intent);
	}
}
