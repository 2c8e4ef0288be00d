/*
 * Turns the group's message notifications on or off: it copies the meeting record with the new
 * notify flag into the database and sends the setting to the server.
 */
package com.obvaren.emicall.ui.messages;

import android.widget.CompoundButton;

import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.Logger;

final class NotifySwitchListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	final MessageDisplayActivity activity;

	NotifySwitchListener(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean ischecked) {
		// A null meetingRecord makes the whole change a no-op.
		if (activity.meetingRecord != null) {
			activity.allowNotifyToggle.setChecked(ischecked);
			// The flag is "1" when checked and "0" when unchecked.
			String notify2 = "1";
			if (!ischecked)
				notify2 = "0";
			Logger.info(
					"MessageDisplayActivity",
					(new StringBuilder("onCheckedChanged()..., mid:"))
							.append(activity.meetingRecord.getMid())
							.append(", isChecked:").append(ischecked)
							.append(", notify2:").append(notify2).toString());
			// A fresh WebMeeting is built from the record's fields so the update carries every
			// column along with the new notify value.
			WebMeeting webMeeting = new WebMeeting();
			webMeeting.setMid(activity.meetingRecord.getMid());
			webMeeting.setMname(activity.meetingRecord.getMname());
			webMeeting.setMRID(activity.meetingRecord.getMRID());
			webMeeting.setXRID(activity.meetingRecord.getXRID());
			webMeeting.setQuantity(activity.meetingRecord.getQuantity());
			webMeeting.setDescription(activity.meetingRecord.getDescription());
			webMeeting.setMtime(activity.meetingRecord.getMtime());
			webMeeting.setNotify(notify2);
			DBHelper.getInstance();
			DBHelper.updateWebMeeting(webMeeting);
			String sesskey;
			// For groupType "10" the session key is epId, then userName, "_" and eidHex; for
			// example "E", "alice" and "1f" give "Ealice_1f". Other groups omit epId and give
			// "alice_1f".
			if (activity.groupType.equals("10"))
				sesskey = (new StringBuilder())
						.append(activity.epId)
						.append(WebUrlManager.getInstance().getUserName())
						.append("_").append(activity.eidHex).toString();
			else
				sesskey = (new StringBuilder(String.valueOf(WebUrlManager
						.getInstance().getUserName()))).append("_")
						.append(activity.eidHex).toString();
			// The XML order carries the session key, the group type, the notify flag and the mid.
			EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildAllowMembersXml(sesskey,
					activity.groupType, notify2, activity.meetingRecord.getMid()));
		}
	}
}
