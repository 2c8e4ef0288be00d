/*
 * Runs as a TimerTask: it records a received file message in the database through DBHelper, then
 * broadcasts an intent so that listeners learn of the file. A msgValue of "0" or "4" selects the
 * group action and any other value selects the single one, so msgValue must not be null.
 */
package com.obvaren.emicall.models;

import android.content.Intent;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;

import java.util.TimerTask;

class FileTransferTask extends TimerTask {
	final String sender;
	final String type;
	final String path;
	final String name;
	final String extra;
	final String date;
	final String rid;
	final String lrid;
	final String displayname;
	final String msgValue;
	final String msgType;
	final boolean needReceipt;
	final FileTransferHelper helper;
	
	FileTransferTask(FileTransferHelper helper, String sender, String type, String path, String displayname, 
			String name, String extra, String date, String rid, String lrid, String msgValue, String msgType,boolean res) {
		this.helper = helper;
		this.sender = sender;
		this.type = type;
		this.path = path;
		this.displayname = displayname;
		this.name = name;
		this.extra = extra;
		this.date = date;
		this.rid = rid;
		this.lrid = lrid;
		this.msgValue = msgValue;
		this.msgType = msgType;
		this.needReceipt = res;
	}

	@Override
	public void run() {
		// The insert runs before the broadcast, so a receiver reacting to the intent can already
		// find the stored row.
		DBHelper.getInstance().insertDownloadFileMessage(helper._context, sender,
				type, path, displayname, name, extra, 
				date, rid, lrid, msgValue, msgType,needReceipt);
		
		Intent intent;
		
		if(msgValue.equals("0") || msgValue.equals("4")) {
			intent = new Intent("com.service.GROUP_FILE_RECEIVED");
		}
		else {
			intent = new Intent("com.service.FILE_RECEIVED");
		}
		
		intent.putExtra("sender", "sip:" + sender + "@" + WebUrlManager.getInstance().getServerHost());
		intent.putExtra("name", name);
		intent.putExtra("path", path);
		intent.putExtra("display_name", displayname);
		intent.putExtra("sender", "sip:" + sender + "@" + WebUrlManager.getInstance().getServerHost());			
		intent.putExtra("type", type);
		
		helper._context.sendBroadcast(intent);
	}
}
