/*
 * Handler for the check-in screen: message code 1 calls updateCurrentTime, and all other codes are
 * ignored.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.os.Handler;
import android.os.Message;

/**
 * 签到页面中的主线程处理消息
 * 
 */
final class CheckMessageHandler extends Handler {

	final AttendanceCardCheckActivity activity;
	
	CheckMessageHandler(AttendanceCardCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.updateCurrentTime();
			break;
		default:
			break;
		}
	}

}
