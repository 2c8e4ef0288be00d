/*
 * Turns the photo download and upload broadcasts into messages on CheckInActivity's handler, so
 * the list and the check-in continue on the handler's thread. The two action checks are
 * independent ifs.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvaren.emicall.utils.Logger;

/**
 * 上传与下载广播
 */
final class CheckInReceiver2 extends BroadcastReceiver {
    final CheckInActivity activity;
    CheckInReceiver2(CheckInActivity checkInActivity) {
		activity = checkInActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (action.equals("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN")) {
	        String fileName = intent.getStringExtra("body");
	        String timestamp = intent.getStringExtra("timestamp");
	        Logger.info("CheckInActivity", "onReceive(): ACTION_AUTO_DOWNLOAD_CHECKIN..., path:" + fileName + ", timestamp："+timestamp);
	        // Order matters: the handler reads slot 0 as the timestamp and slot 1 as the local
	        // path.
	        String []tmp = { timestamp, fileName};
	        // 7: photo downloaded
	        Message msg = activity.handler.obtainMessage(7);
	        msg.obj = tmp;
	        activity.handler.sendMessage(msg);
	    }
	    
	    if (action.equals("com.service.ACTION_AUTO_UPLOAD_CHECKIN")) {
	        // photoLink is stored on the activity before the match test, so it changes even when
	        // no message is sent.
	        activity.photoLink = intent.getStringExtra("lastLink");
	        String fileName = intent.getStringExtra("name");
	        String []tmp =  { activity.photoLink, activity.photoLink };
	        Logger.info("CheckInActivity", "onReceive(): ACTION_AUTO_UPLOAD_CHECKIN..., fileName:" + fileName);
	        // The upload counts only if the returned link contains the file name; both array slots
	        // carry the link.
	        if (activity.photoLink != null && activity.photoLink.contains(fileName)) {
	            // 8: photo uploaded
	            Message msg = activity.handler.obtainMessage(8);
	            msg.obj = tmp;
	            activity.handler.sendMessage(msg);
	        } 
	    }
	}
}
