/*
 * Deletes a group's shared files on the remote file server, on a background thread because it
 * reads the database and makes a network request.
 */
package com.obvaren.emicall.ui.messages;

import com.obvaren.emicall.models.FileInfo;
import com.obvaren.emicall.models.WebMeetingNamtsoAccount;
import com.obvaren.emicall.account.NamtSoRequests;
import com.obvaren.emicall.db.DBHelper;

final class FileShareThread extends Thread {

	final MessageDisplayActivity activity;

	FileShareThread(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void run() {
		DBHelper.getInstance();
		// The group's own account, looked up by mid, supplies the credentials for the delete
		// request.
		WebMeetingNamtsoAccount webmeetingnamtsoaccount = DBHelper
				.getAccountByMid(activity.meeting.getMid());
		FileInfo fileinfo = new FileInfo();
		fileinfo.setLink((new StringBuilder())
				.append(activity.meeting.getMid()).append("/*").toString());
		fileinfo.setUsername(webmeetingnamtsoaccount.getUsername());
		fileinfo.setPassword(webmeetingnamtsoaccount.getPassword());
		fileinfo.setSender(activity.meeting.getMid());
		NamtSoRequests.deleteRemoteFile(fileinfo);
	}
}
