package com.obvaren.emicall.utils;

import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;

/**
 * 清除群组网盘数据线程
 * */
final class WebMeetingDataCleanupThread extends Thread {

	final WebMeeting meeting;

	WebMeetingDataCleanupThread(WebMeeting meet) {
		this.meeting = meet;
	}

	@Override
	public final void run() {
		// Runs off the caller's thread because the remote delete does network work;
		// getAccountByMid must return an account for this mid or the next lines fail.
		WebMeetingNamtsoAccount namt = DBHelper.getInstance()
				.getAccountByMid(meeting.getMid());
		FileInfo meetingFile = new FileInfo();
		meetingFile.setLink(meeting.getMid() + "/*");
		meetingFile.setUsername(namt.getUsername());
		meetingFile.setPassword(namt.getPassword());
		meetingFile.setSender(meeting.getMid());
		NamtSoRequests.deleteRemoteFile(meetingFile);
	}
}
