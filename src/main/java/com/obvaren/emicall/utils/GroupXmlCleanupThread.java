package com.obvaren.emicall.utils;

import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;

/**
 * 清除群组网盘数据线程（群组xml消息）
 * */
final class GroupXmlCleanupThread extends Thread {

	final WebMeeting meeting;

	GroupXmlCleanupThread(WebMeeting meet) {
		this.meeting = meet;
	}

	@Override
	public final void run() {
		// The account is looked up by mid on this thread; a missing account for the mid stops the
		// run before any delete.
		WebMeetingNamtsoAccount namt = DBHelper.getInstance()
				.getAccountByMid(meeting.getMid());
		FileInfo meetingFile = new FileInfo();
		meetingFile.setLink(meeting.getMid() + "/*");
		meetingFile.setUsername(namt.getUsername());
		meetingFile.setPassword(namt.getPassword());
		meetingFile.setSender(meeting.getMid());
		// 管理员删除网盘
		NamtSoRequests.deleteRemoteFile(meetingFile);
		// This line is logged after deleteRemoteFile returns, whatever the remote result was.
		Logger.info("ParseXmlUtils",
				"parseGroupXmlMsg()..., action:d, result: succ!, 管理员删除网盘数据): ");
	}
}
