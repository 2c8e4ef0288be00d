/*
 * Reads one call-log row through the content provider, using the number extra. It fills the title,
 * start time and participant names from that row and keeps its status_text column as the room key.
 * The join button starts the meeting screen with that key and the current contact's pinyin as
 * guest name, then closes this screen. A null cursor or an empty result closes the screen at once.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Detail of a video meeting from the call log (extra "number" = the meeting's call-log number):
 * who booked it, when, who was invited, and a button that joins its room again.
 */
public class VideoMeetingDetailActivity extends BaseActivity implements View.OnClickListener {
	String roomKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_meeting_detail_activity);
		View header = findViewById(R.id.inc_header);
		TextView back = (TextView) header.findViewById(R.id.tv_header_back);
		back.setOnClickListener(this);
		((TextView) header.findViewById(R.id.tv_header_title)).setText(getString(R.string.video_meeting));
		findViewById(R.id.tv_video_meeting_join).setOnClickListener(this);

		String number = getIntent().getStringExtra("number");
		Cursor cursor = getContentResolver().query(Uri.parse("content://com.obvaren.emicall.db/calllogs"), null,
				"number = ?", new String[] { number }, null);
		if (cursor == null) {
			finish();
			return;
		}
		// Only the first matching row is read, and the cursor is closed on every path out.
		if (!cursor.moveToFirst()) {
			cursor.close();
			finish();
			return;
		}
		String title = cursor.getString(cursor.getColumnIndex("name"));
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		String participants = cursor.getString(cursor.getColumnIndex("participants"));
		roomKey = cursor.getString(cursor.getColumnIndex("status_text"));
		cursor.close();

		((TextView) findViewById(R.id.tv_meeting_title_content)).setText(title);
		((TextView) findViewById(R.id.tv_conference_starttime)).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date)));
		// Each comma-separated number is replaced by its local contact name and joined with "、",
		// so "A,B" becomes "nameA、nameB". An empty or null column leaves the field empty.
		StringBuilder names = new StringBuilder();
		if (!TextUtils.isEmpty(participants)) {
			for (String participant : participants.split(",")) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(this, participant));
			}
		}
		((TextView) findViewById(R.id.tv_participants_content)).setText(names.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_back:
			finish();
			break;
		case R.id.tv_video_meeting_join:
			ContactItem self = UserSession.getCurrentContact();
			Intent intent = new Intent(this, VideoMeetingActivity.class);
			intent.putExtra("roomKey", roomKey);
			// When there is no current contact, the guest name is sent as an empty string.
			intent.putExtra("guestName", self != null ? self.pinyin : "");
			startActivity(intent);
			// This screen is finished so that pressing back from the meeting does not return to
			// the detail view.
			finish();
			break;
		default:
			break;
		}
	}
}
