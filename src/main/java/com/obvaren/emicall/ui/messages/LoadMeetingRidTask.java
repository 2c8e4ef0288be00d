/*
 * Finds the stored board meeting ("w_all" or "n_all") that matches the current meeting id and
 * copies its xrid and mrid onto the activity, where the paging request reads them.
 */
package com.obvaren.emicall.ui.messages;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.WebMeeting;

final class LoadMeetingRidTask implements Runnable {
	final MessageActivity activity;

	LoadMeetingRidTask(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	public final void run() {

		// If neither id matches, this fresh WebMeeting is what gets copied, so xrid and mrid are
		// still overwritten.
		WebMeeting webMeeting = new WebMeeting();

		if (activity.webMeeting != null) {
			if (activity.webMeeting.getMid().contains("w_all")) {
				webMeeting = DBHelper.getInstance().getWebMeetingByMid("w_all");
			} else if (activity.webMeeting.getMid().contains("n_all")) {
				webMeeting = DBHelper.getInstance().getWebMeetingByMid("n_all");
			}
		}

		// If the database lookup returns null, the activity keeps its previous ids.
		if (webMeeting != null) {
			activity.xrid = webMeeting.getXRID();
			activity.mrid = webMeeting.getMRID();
		}
	}
}
