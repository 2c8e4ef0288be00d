/*
 * Runs off the caller's thread after start() and deletes a meeting's remote files when a group
 * action message calls for it. It looks up the stored account for the meeting id, builds a
 * FileInfo aimed at everything under that id with the account's credentials, and passes it to
 * NamtSoRequests for deletion.
 */
package com.obvaren.emicall.utils;

import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;

/**
 * 清除群组网盘数据线程（群组Action消息）
 * */
final class GroupActionCleanupThread extends Thread {

	final WebMeeting meeting;

	GroupActionCleanupThread(WebMeeting meet) {
		this.meeting = meet;
	}

	@Override
	public final void run() {
		WebMeetingNamtsoAccount namt = DBHelper.getInstance()
				.getAccountByMid(meeting.getMid());
		FileInfo meetingFile = new FileInfo();
		meetingFile.setLink(meeting.getMid() + "/*");
		meetingFile.setUsername(namt.getUsername());
		meetingFile.setPassword(namt.getPassword());
		meetingFile.setSender(meeting.getMid());
		NamtSoRequests.deleteRemoteFile(meetingFile);
		Logger.info("ParseXmlUtils",
				"parseGroupActionXmlMsg()..., action:d, result: succ!, 管理员删除网盘数据): ");
	}
}
