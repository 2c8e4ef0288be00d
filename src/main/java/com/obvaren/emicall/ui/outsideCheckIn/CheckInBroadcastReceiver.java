/*
 * Listens for broadcasts on behalf of the check-in screen. An auto-upload notice whose link
 * contains the uploaded file name goes to the activity's handler as message 3, which starts the
 * check-in. An upload failure shows a long toast. Each of the download, visibility and permission
 * change notices only redraws the customer layout.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class CheckInBroadcastReceiver extends BroadcastReceiver{
	final OutsideCheckInActivity activity;

	CheckInBroadcastReceiver(OutsideCheckInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.service.ACTION_AUTO_UPLOAD_CHECKIN")){
			// checkInAddress is overwritten with the uploaded link even when the file-name check
			// below fails, so the field always holds the latest upload notice's link.
			activity.checkInAddress = intent.getStringExtra("lastLink");
			String fileName = intent.getStringExtra("name");
			// Both slots hold the same link; CheckInHandler passes slot 0 to startCheckIn and only
			// logs slot 1 as the name.
			final String[] s = new String[]{activity.checkInAddress,activity.checkInAddress};
			Logger.info("OutsideCheckInActivity", "onReceive(): " +
					"ACTION_AUTO_UPLOAD_CHECKIN..., " +
					"fileName:" + fileName);
			// The link must contain the broadcast's file name, e.g. a link ending in photo1.jpg
			// with name photo1.jpg passes, while name photo2.jpg does not and nothing is sent.
			if(activity.checkInAddress != null && activity.checkInAddress.contains(fileName)){
				Message msg = activity.handler.obtainMessage(3);
				msg.obj = s;
				activity.handler.sendMessage(msg);
			}
		}
		else if (action.equals("com.service.ACTION_UPLOAD_FAIL")){
			Toast.makeText(activity, activity.getResources().getString(R.string.check_in_failed), Toast.LENGTH_LONG).show();
		}
		
		else if(action.equals("download_image_finish")){
			activity.refreshCustomerLayout();
		}
		else if(action.equals("download_finish")){
			activity.refreshCustomerLayout();
		}
		else if(action.equals("check_show_change")){
			activity.refreshCustomerLayout();
		}
		else if(action.equals("callcenter_show_change")){
			activity.refreshCustomerLayout();
		}
		else if(action.equals("customer_circle_permission_change")){
			Logger.info("OutsideCheckInActivity", "CUSTOMER_CIRCLE_PERMISSION_CHANGE");
			activity.refreshCustomerLayout();
		}
	}

}
