/*
 * Joins a video meeting on click. It parses meeting data from the captured roomId string with
 * GroupXmlUtils.parseVideoMeetingData2. It then starts VideoMeetingActivity with the parsed
 * roomURL as "roomKey" and the current contact's pinyin as "guestName". The adapter's context must
 * be a MessageActivity, because it is cast to that type to start the activity.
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

final class VideoMeetingClickListener2 implements View.OnClickListener {
    final MessageAdapter adapter;
    final String roomId;

    VideoMeetingClickListener2(MessageAdapter messageAdapter, String str) {
        this.adapter = messageAdapter;
        this.roomId = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The getInstance result is discarded; the current contact comes from the static
        // getCurrentContact.
        UserSession.getInstance();
        ContactItem selfContact = UserSession.getCurrentContact();
        VideoMeetingData meetingData = GroupXmlUtils.parseVideoMeetingData2(this.roomId);
        Intent intent = new Intent(this.adapter.context, (Class<?>) VideoMeetingActivity.class);
        intent.putExtra("roomKey", meetingData.roomURL);
        intent.putExtra("guestName", selfContact.pinyin);
        ((MessageActivity) this.adapter.context).startActivity(intent);
    }
}
