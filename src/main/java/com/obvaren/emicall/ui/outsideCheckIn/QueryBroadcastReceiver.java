/*
 * Relays broadcasts to the check-in query screen. A finished photo download becomes handler
 * message 202, carrying its timestamp and local path. A close request finishes the activity.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvaren.emicall.utils.Logger;

final class QueryBroadcastReceiver extends BroadcastReceiver{
	final OutsideCheckInQueryActivity activity;

	QueryBroadcastReceiver(OutsideCheckInQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN")){
			String path = intent.getStringExtra("body");
			String timestamp = intent.getStringExtra("timestamp");
			Logger.info("OutsideCheckInQueryActivity", "onReceive(): ACTION_AUTO_DOWNLOAD_CHECKIN...,"
					+ " path:" + path
					+ ", timestamp："+ timestamp );
			// Slot 0 is the timestamp and slot 1 the path; QueryResultHandler reads them in that
			// order.
			String[] thisString = new String[]{timestamp, path};
			Message msg = activity.handler.obtainMessage(202);
			msg.obj = thisString;
			// The row update is queued on the handler 100 ms later instead of being applied inside
			// onReceive.
			activity.handler.sendMessageDelayed(msg,100);
		}else if(action.equals("close_query_activity")){
			Logger.info("OutsideCheckInQueryActivity", "CLOSE_QUERY_ACITIVITY");
			activity.finish();
		}
		
		
	}

}
