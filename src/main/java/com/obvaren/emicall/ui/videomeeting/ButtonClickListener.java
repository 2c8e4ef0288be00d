/*
 * Sends each of the two toolbar button clicks to the screen. One opens the contact picker for an
 * invite into this room, and the other hands the room key to the screen's leave request.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.ChooseContactsActivity;

/** Toolbar buttons: invite more people into the room, or hang up (leave the room). */
final class ButtonClickListener implements View.OnClickListener {
	final VideoMeetingActivity activity;

	ButtonClickListener(VideoMeetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_video_meeting_persons:
			Intent intent = new Intent(activity, ChooseContactsActivity.class);
			intent.putExtra("invite_type", "video_meeting_invite");
			intent.putExtra("room_key", activity.roomKey);
			intent.putExtra("only_display_local_contacts", "ONLY_DISPLAY_LOCAL_CONTACTS");
			// The picked result comes back to the screen under request code 1, along with the room
			// key passed in the extras.
			activity.startActivityForResult(intent, 1);
			break;
		case R.id.btn_video_call_off:
			activity.startPortalCommand(activity.roomKey);
			break;
		default:
			break;
		}
	}
}
